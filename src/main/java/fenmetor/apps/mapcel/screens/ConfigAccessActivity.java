/*
 * Guards the settings screen with a password. Pressing Continue compares the typed text with the
 * "ACCESS_PASSWORD" value in the default shared preferences. A match opens ConfigActivity; a
 * mismatch shows an error under the field.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import fenmetor.apps.mapcel.R;

public class ConfigAccessActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configaccess);

        Button continueButton = findViewById(R.id.configaccess_btnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnContinueHandler();
            }
        });

        setTitle(" Configuración");
        getSupportActionBar().setLogo(R.mipmap.contacts_list);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Reads the password on every press, so a newly stored value takes effect without restarting
     * the screen.
     */
    void BtnContinueHandler() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The password is the ACCESS_PASSWORD that a sync stores; while none is stored, no password
        // opens the settings.
        String password = prefs.getString("ACCESS_PASSWORD", null);

        EditText txtPassword = (EditText) findViewById(R.id.configaccess_txtPassword);
        // The comparison is exact and case-sensitive, with no trimming of the typed text.
        if (txtPassword.getText().toString().equals(password)) {
            Intent configActivity = new Intent(this, ConfigActivity.class);
            // This screen is not finished, so Back from the settings returns here.
            startActivity(configActivity);
        } else {
            TextInputLayout lblError = (TextInputLayout) findViewById(R.id.configaccess_lblError);
            // The error stays on the field after later attempts, because it is only ever set,
            // never cleared.
            lblError.setError("Contraseña inválida");
        }
    }
}
