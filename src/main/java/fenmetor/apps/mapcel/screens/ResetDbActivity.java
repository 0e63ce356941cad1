/*
 * Resets the sent-data store behind a password. The Continue button compares the typed text with
 * the ACCESS_PASSWORD preference. On a match it deletes the database file, opens and closes
 * DataSentDS so the store exists again, deletes the .jpg files in the DB_PICS folder under the
 * app's external pictures directory, and closes the screen. On a mismatch it shows an error on the
 * field's layout instead.
 */
package fenmetor.apps.mapcel.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FilenameFilter;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.DataSentDS;

public class ResetDbActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetdb);

        Button btnContinue = (Button) findViewById(R.id.resetdb_btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtnContinueHandler();
            }
        });

        setTitle(" Reiniciar DB");
        getSupportActionBar().setLogo(R.mipmap.contacts_list);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    void BtnContinueHandler() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String pwd = (((EditText) findViewById(R.id.resetdb_txtPassword))).getText().toString();
        // If ACCESS_PASSWORD was never stored, no password passes. The comparison is exact and
        // case-sensitive.
        String validationPassword = settings.getString("ACCESS_PASSWORD", null);
        if (pwd.equals(validationPassword)) {

            //If password is valid, database is deleted and created empty again.
            Logger.w("RESETDB", "Reseting data sent DB");
            // The database file name must match the one DataSentDS opens, so that the Open call
            // below starts from nothing.
            deleteDatabase("mapcel_datasent_db.s3db");
            DataSentDS dsds = new DataSentDS(this);
            dsds.Open();
            dsds.Close();

            //Finally deletes data sent pictures if exists
            File picsDataSent = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DB_PICS");
            // Only files ending in ".jpg" are deleted; other files and the DB_PICS folder itself
            // are left in place.
            if (picsDataSent.exists()) {
                File[] imgFileList = picsDataSent.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpg");
                    }
                });
                for (File f : imgFileList) {
                    f.delete();
                }
            }

            // The screen closes only after a successful reset.
            finish();
        } else {
            TextInputLayout lblError = ((TextInputLayout) findViewById(R.id.resetdb_lblError));
            // The screen stays open with the typed text still in place, so the user can try again.
            lblError.setError("Contraseña inválida");
        }
    }
}
