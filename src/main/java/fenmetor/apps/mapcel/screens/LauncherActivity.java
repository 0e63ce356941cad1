/*
 * Routes app start: a non-empty "LOGIN_TOKEN" in the default shared preferences opens
 * MainActivity, and a missing or empty one opens LoginActivity.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        // Con token de sesión se va directo a la pantalla principal
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!TextUtils.isEmpty( sharedPreferences.getString( "LOGIN_TOKEN", "")))
            intent = new Intent(this, MainActivity.class);
        else
            intent = new Intent(this, LoginActivity.class);

        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

}
