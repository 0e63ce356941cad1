/*
 * Signs a user in. The login button or the keyboard's done action runs a debounced, validated
 * submission, and a background task posts the credentials as JSON and parses the reply into a
 * result object that comes back on the UI thread. A code of 200 with a non-empty SERVER_AUX1
 * variable stores the token, user, login time and server addresses in default preferences and in a
 * multi-process store, then opens the main screen. Any other outcome shows a dialog. Signing in as
 * a user other than the stored one first wipes the databases and files left by the previous user.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.HttpClient;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.MultiProcessVariablesDS;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Elapsed-realtime timestamp of the last accepted submission, used to ignore repeats within
     * one second.
     */
    private long _lastClickTime;

    public LoginActivity()
    {
        _lastClickTime = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setLogo(R.drawable.actiobar_icon);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final EditText usernameEditText = (EditText) findViewById(R.id.username);
        final EditText passwordEditText = (EditText) findViewById(R.id.password);
        final Button loginButton = (Button) findViewById(R.id.login);
        final ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.loading);

        // Pressing done on the password keyboard submits just like the button. Returning false
        // leaves the editor's default handling of the action in place.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onLoginButton();
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoginButton();
            }
        });

        // Prefills the username with the last successful login user, or empty when none is stored
        // yet.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usernameEditText.setText(pref.getString("LOGIN_USER", ""));
    }

    /**
     * Starts a login attempt and drops duplicates: a call within 1000 ms of the last accepted one
     * is ignored, so taps at 5000 and 5600 ms start only one attempt. The button stays disabled
     * and the spinner visible until onLoginResult runs, or both are restored at once if validation
     * fails.
     */
    private void onLoginButton()
    {
        if (SystemClock.elapsedRealtime() - _lastClickTime < 1000)
            return;
        // The time is recorded before validation, so even a rejected form starts the one-second
        // window.
        _lastClickTime = SystemClock.elapsedRealtime();

        Button loginButton = (Button) findViewById(R.id.login);
        ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.loading);
        EditText usernameEditText = (EditText) findViewById(R.id.username);
        EditText passwordEditText = (EditText) findViewById(R.id.password);

        loginButton.setEnabled(false);
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Username and password are passed in this order because doInBackground reads them as
        // params[0] and params[1].
        if (isFormValid())
            new LoginTask(this).execute(new String[]{usernameEditText.getText().toString(), passwordEditText.getText().toString()});
        else
        {
            loginButton.setEnabled(true);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears each field's error text, so both problems are shown together. It returns true
     * only when both pass, because a bad password forces res back to false even after a valid
     * username set it.
     */
    private boolean isFormValid()
    {
        EditText usernameEditText = (EditText) findViewById(R.id.username);
        EditText passwordEditText = (EditText) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.login);

        boolean res = false;
        if (isUserNameValid(usernameEditText.getText().toString()))
        {
            usernameEditText.setError(null);
            res = true;
        }
        else
            usernameEditText.setError("Correo electrónico inválido");

        if (isPasswordValid(passwordEditText.getText().toString()))
            passwordEditText.setError(null);
        else
        {
            passwordEditText.setError("Contraseña inválida");
            res = false;
        }
        return res;
    }

    private boolean isUserNameValid(String username)
    {
        if (username == null)
            return false;
        // Accepts only text matching the platform's email-address pattern.
        return Patterns.EMAIL_ADDRESS.matcher(username).matches();
    }

    private boolean isPasswordValid(String password)
    {
        // Rejects an empty password and any password containing a double quote.
        if (TextUtils.isEmpty(password))
            return false;
        return !password.contains("\"");
    }

    /**
     * Runs on the UI thread with the task's result and re-enables the form first, so every branch,
     * including errors, leaves it usable for a retry. A null result from a build, network or parse
     * failure, or any code not listed, shows the generic error.
     */
    private void onLoginResult(LoginResult result)
    {
        Button loginButton = (Button) findViewById(R.id.login);
        ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.loading);

        loginButton.setEnabled(true);
        loadingProgressBar.setVisibility(View.GONE);

        if (result == null) // login no procesó
            messageBox("Hubo un error y no ha podido iniciar sesión. Por favor, inténtelo nuevamente más tarde.");
        else if (result.getCode() == 400)
            messageBox("Usuario y/o contraseña inválidos.");
        else if (result.getCode() == 1005)
            messageBox("Se ha alcanzado el máximo número de intentos diarios.");
        else if (result.getCode() == 200)
        {
            // Both values are looked up by name in the reply's variables. Only SERVER_AUX1 is
            // required, so SERVER_AUX2 may be stored as null.
            String serverAux1 = getValueForName("SERVER_AUX1", result.getVariables());
            String serverAux2 = getValueForName("SERVER_AUX2", result.getVariables());
            if (TextUtils.isEmpty(serverAux1) == true)
            {
                Logger.e("LOGIN", "Variables requeridas no obtenidas en login");
                messageBox("Hubo un error y no ha podido iniciar sesión. Por favor, inténtelo nuevamente más tarde.");
                return;
            }

            // Success, go ahead
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Decides whether the local data belongs to someone else. On a first login the stored
            // user is empty, so resetState runs then as well.
            if (TextUtils.equals(pref.getString("LOGIN_USER", ""), result.getUser()) == false)
                resetState();
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString("LOGIN_USER", result.getUser());
            prefEdit.putString("LOGIN_TOKEN", result.getToken());
            prefEdit.putLong("LOGIN_TIME", System.currentTimeMillis());
            prefEdit.putString("USER_SERVER_BASE", result.getServer());
            prefEdit.putString("USER_SERVER_AUX1", serverAux1);
            prefEdit.putString("USER_SERVER_AUX2", serverAux2);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            prefEdit.apply();
            // The token, server and user are also written to MultiProcessVariablesDS, which is
            // opened and closed around the writes.
            MultiProcessVariablesDS ds = new MultiProcessVariablesDS(this);
            ds.open();
            ds.set("LOGIN_TOKEN", result.getToken());
            ds.set("USER_SERVER_BASE", result.getServer());
            ds.set("LOGIN_USER", result.getUser());
            ds.close();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // Finishing removes the login screen, so going back from the main screen does not
            // return here.
            finish();
        }
        else
            messageBox("Hubo un error y no ha podido iniciar sesión. Por favor, inténtelo nuevamente más tarde.");
    }

    /**
     * Parsed login reply holding the status code, message, token, server and name/value variables.
     * The user is the username that was submitted, not a value read from the reply.
     */
    private static class LoginResult
    {
        private static class Variable
        {
            private String _name;
            private String _value;

            public String getName()
            {
                return _name;
            }

            public void setName(String value)
            {
                _name = value;
            }

            public String getValue()
            {
                return _value;
            }

            public void setValue(String value)
            {
                _value = value;
            }
        }

        private int _code;
        private String _message;
        private String _token;
        private String _server;
        private String _user;
        private ArrayList<Variable> _variables;

        public LoginResult()
        {
            // The list starts empty, so a reply without variables still gives an iterable list.
            _variables = new ArrayList<Variable>();
        }

        public int getCode()
        {
            return _code;
        }

        public void setCode(int value)
        {
            _code = value;
        }

        public String getMessage()
        {
            return _message;
        }

        public void setMessage(String value)
        {
            _message = value;
        }

        public String getToken()
        {
            return _token;
        }

        public void setToken(String value)
        {
            _token = value;
        }

        public String getServer()
        {
            return _server;
        }

        public void setServer(String value)
        {
            _server = value;
        }

        public ArrayList<Variable> getVariables()
        {
            return _variables;
        }

        public void setVariables(ArrayList<Variable> value)
        {
            _variables = value;
        }

        public String getUser()
        {
            return _user;
        }

        public void setUser(String value)
        {
            _user = value;
        }
    }

    /**
     * Linear search that returns the value of the first variable with the given name, or null when
     * none matches.
     */
    private String getValueForName(String name, ArrayList<LoginResult.Variable> vars)
    {
        for (LoginResult.Variable item : vars)
        {
            if (item.getName().equals(name))
                return item.getValue();
        }
        return null;
    }

    /**
     * Runs the network call off the UI thread and delivers the result through onPostExecute. It
     * holds the activity only weakly, so a pending request does not keep a closed screen alive.
     */
    private static class LoginTask extends AsyncTask<String, Void, LoginResult>
    {
        private WeakReference<LoginActivity> _parentReference;

        public LoginTask(LoginActivity parentReference)
        {
            _parentReference = new WeakReference<LoginActivity>(parentReference);
        }

        @Override
        protected LoginResult doInBackground(String... params)
        {
            JSONObject jsonObj = new JSONObject();
            // Any exception while building the body gives a null result, which the screen reports
            // as the generic error.
            try
            {
                jsonObj.put("user", params[0]);
                jsonObj.put("password", params[1]);
            }
            catch (final Exception ex)
            {
                Logger.e("LOGIN", "no se puede iniciar login: " + ex.getMessage());
                return null;
            }

            // A null response body is treated as failure and ends as a null result.
            String jsonResponse = HttpClient.post("LOGIN", "https://auth.example/authentication/api/login", jsonObj.toString());
            if (jsonResponse != null)
            {
                try
                {
                    JSONObject jsonRespObj = new JSONObject(jsonResponse);
                    LoginResult result = new LoginResult();
                    result.setUser(params[0]);
                    // Missing or null fields fall back to code 0 and empty strings, so a reply
                    // without a code lands in the generic error branch.
                    result.setCode(jsonRespObj.isNull("code") ? 0 : jsonRespObj.getInt("code"));
                    result.setMessage(jsonRespObj.isNull("message") ? "" : jsonRespObj.getString("message"));
                    result.setToken(jsonRespObj.isNull("token") ? "" : jsonRespObj.getString("token"));
                    result.setServer(jsonRespObj.isNull("server") ? "" : jsonRespObj.getString("server"));
                    if (jsonRespObj.isNull("variables") == false)
                    {
                        // Each entry needs string name and value fields. One malformed entry
                        // throws, and the whole reply is discarded as null.
                        JSONArray vars = jsonRespObj.getJSONArray("variables");
                        for (int i = 0; i < vars.length(); i++)
                        {
                            JSONObject item = vars.getJSONObject(i);
                            LoginResult.Variable var = new LoginResult.Variable();
                            var.setName(item.getString("name"));
                            var.setValue(item.getString("value"));
                            result.getVariables().add(var);
                        }
                    }
                    return result;
                }
                catch (final Exception ex)
                {
                    Logger.e("LOGIN", "no se puede parsear la respuesta del login: " + ex.getMessage());
                    return null;
                }
            }
            else
                return null;
        }

        @Override
        protected void onPostExecute(LoginResult result)
        {
            LoginActivity parent = _parentReference.get();
            // The result is dropped when the activity is gone, finishing or destroyed (as by a
            // rotation), so no dialog or navigation happens on a dead screen.
            if (parent == null || parent.isFinishing() || parent.isDestroyed())
                return;
            parent.onLoginResult(result);
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button closes it, leaving the login screen in place
     * for another try.
     */
    private void messageBox(String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Removes data tied to the previous user: three app databases, the .jpg files in the external
     * pictures folder, State.bin, logo.png and Profile.json. Files that do not exist are skipped.
     */
    private void resetState()
    {
        // Se reinicia el estado al iniciar sesión con un usuario distinto

        // Se borra la base de datos
        this.deleteDatabase("mapcel_datasent_db.s3db");
        this.deleteDatabase("mapcel_precapture_db.s3db");
        this.deleteDatabase("mapcel_pdis_db.s3db");

        // Se borran todos los archivos jpg
        File imgDi = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (imgDi.exists())
        {
            // Only names ending in .jpg are removed; other files in the folder stay.
            FilenameFilter jpgFilter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return (name.endsWith(".jpg"));
                }
            };
            File[] toDelete = imgDi.listFiles(jpgFilter);
            for (File img : toDelete)
                img.delete();
        }

        // Se elimina el State.bin
        File stateFile = new File(this.getFilesDir(), "State.bin");
        if (stateFile.exists())
            stateFile.delete();

        // Se elimina el logo.png
        File logoFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png");
        if (logoFile.exists())
            logoFile.delete();

        // Se borra el profile
        File profileFile = new File(this.getFilesDir(), "Profile.json");
        if (profileFile.exists())
            profileFile.delete();
    }
}
