/*
 * Shows a JPEG from the app's external Pictures directory, named by the NAME extra, and lets the
 * user delete it after confirming. onCreate and the delete handler each build the same file path
 * from _name. Confirming a delete returns RESULT_OK with the launching intent and Cancel returns
 * RESULT_CANCELED; both close the screen.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import fenmetor.apps.mapcel.R;

public class ShowPictureActivity extends AppCompatActivity {

    private String _name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpicture);

        // The name arrives as a Serializable extra and is cast to String; the file read and
        // deleted is this name plus ".jpg".
        _name = (String) getIntent().getSerializableExtra("NAME");

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir,_name + ".jpg");
        ImageView imageView = (ImageView) findViewById(R.id.showpicture_image);
        Log.d("TEST", "OBJECT OBTAINED");
        try {
            // Load failures are only printed, so the screen still opens and both buttons still
            // work.
            imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(image)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Buttons
        Button btnDelete = (Button) findViewById(R.id.showpicture_btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBtnDelete();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.showpicture_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBtnCancel();
            }
        });

        //region TOOLBAR SETTINGS
        //Ajustar el titlo de la ventana
        setTitle(" Fotografía");
        getSupportActionBar().setLogo(R.drawable.ic_photo_library_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //endregion
    }

    private void HandleBtnDelete() {
        //Alert
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick one of
        // its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Está seguro de que desea eliminar esta fotografía?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File image = new File(storageDir, _name + ".jpg");
                        // The result of delete is not checked, so RESULT_OK is returned whether or
                        // not the file was removed.
                        image.delete();

                        Intent intent = getIntent();

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void HandleBtnCancel() {
        // Returning the launching intent with RESULT_CANCELED tells the caller that nothing was
        // deleted.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
