/*
 * Main screen of the app. It asks for runtime permissions first, then reloads or resets the
 * persisted State, trims stale local data and builds a tappable option list whose entries depend
 * on the current event, pending resends, stored point-of-interest categories and any announced
 * update. The State object is the shared hub: it goes to child screens as an extra, the copy they
 * return replaces it in onActivityResult, and the Handle* helpers then add or remove list entries
 * to match it before the adapter is reattached. A background SynchronizeData task runs on the
 * first start of each calendar day or on request, pulling preferences, lookup files, forms, points
 * of interest, precapture folios, profile, version data and logo from the server in thirteen
 * ordered steps, and it stops at the first failing step. A second task, DownloadApp, fetches an
 * update package, and the install prompt opens only when the package name and signatures match the
 * installed app.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.adapters.MenuListAdapter;
import fenmetor.apps.mapcel.logic.GCoreManager;
import fenmetor.apps.mapcel.logic.HttpClient;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLPrecaptureHandler;
import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.logic.XMLSyncPreferencesHandler;
import fenmetor.apps.mapcel.logic.XMLUpdateFormDataHandler;
import fenmetor.apps.mapcel.logic.XMLUserProfileHandler;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.FormDataUpdate;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.MultiProcessVariablesDS;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.Profile;
import fenmetor.apps.mapcel.model.SavedForms;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.model.UpdateInfo;
import fenmetor.apps.mapcel.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two
     * permission codes are matched in onRequestPermissionsResult instead. Every value must stay
     * distinct, since each branch is chosen by equality alone.
     */
    private final int ACTIVITY_ENTER_BUILDING = 100;
    private final int ACTIVITY_RE_SEND_DATA = 101;
    private final int ACTIVITY_LIST_FORMS = 102;
    private final int ACTIVITY_CHANGE_ACTIVITY = 103;
    private final int ACTIVITY_MEDIUM_STATE = 104;
    private final int ACTIVITY_SEND_DATA = 105;
    private final int ACTIVITY_PDI_DETAIL = 108;
    private final int ACTIVITY_LIST_DATASENT = 109;
    private final int ACTIVITY_LIST_FOLIOS = 110;
    private final int ACTIVITY_GET_LOCATION = 112;
    private final int ACTIVITY_LIST_CATEGORIES = 113;
    private final int ACTIVITY_LIST_PDIS = 114;
    private final int ACTIVITY_REQUEST_PERMISIONS_STAGE_1 = 115;
    private final int ACTIVITY_REQUEST_PERMISIONS_STAGE_2 = 116;
    private final int ACTIVITY_NAVIGATION = 117;

    //region Properties

    private State _state;
    /**
     * Copy of the start-in-the-street event, kept while the location and send screens run; the
     * ACTIVITY_SEND_DATA branch of onActivityResult turns it into the current work and event data,
     * so it has to be set before that request starts.
     */
    private DataHolder _eventData;
    private Menu _menu;
    private boolean _showSupportOption;
    /**
     * Backing list of the option ListView. The Handle* helpers edit it in place, and the screen
     * shows their changes only after the adapter is set on the ListView again.
     */
    private ArrayList<MenuListAdapter.MenuListItem> _menuListItems;
    /**
     * Built by InitializeMenuList over _menuListItems; reattaching this same adapter with
     * setAdapter is how every caller redraws the list.
     */
    private MenuListAdapter _menuListAdapter;
    /**
     * Spinner dialog that SynchronizeData shows, updates and dismisses; it is created in
     * initialize, so initialize must run before the sync task starts.
     */
    private ProgressDialog _syncDataProgress;

    //endregion


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Crear el canal de notificación
        createNotificationChannel();

        // Verificar si hay actualizaciones
        handleUpgrade();

        // getSupportActionBar returns null when the theme has no action bar, so the logo settings
        // are applied only when one exists.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setLogo(R.drawable.actiobar_icon);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // handleUpgrade has already run, so _state is loaded or reset before initialize reads it;
        // if permissions are missing, initialize waits until onRequestPermissionsResult calls it.
        confirmPermissions();
    }

    /**
     * Registers a single channel under a fixed id, only on API 26 and later where channels exist.
     * Registering the same id again on each onCreate does not create a duplicate; the platform
     * keeps the channel and its importance.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name) + " Notificaciones";
            String description = "Mensajes del status de operación de " + getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications are posted to the channel by this id string, so changing it creates a
            // separate channel instead of renaming this one.
            NotificationChannel channel = new NotificationChannel("MAPCEL_NOTIFICACIONES_GENERALES", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Compares the version code saved in default preferences with the running one. Equal codes
     * mean a normal start and the saved State is loaded. Any difference, including a first run
     * where the saved code defaults to 0, resets State, deletes the saved last-event file, runs
     * the version-specific migration and saves the new code, so the reset happens once per install
     * or upgrade.
     */
    private void handleUpgrade() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when the key was never written, so a fresh install takes the reset branch.
        int lastVersion = sp.getInt("APP_LAST_VERSION_CODE", 0);
        int currentVersion = Common.getVersionCode(this);

        Log.d("UPGRADE", String.format("LAST: %d CURRENT: %d", lastVersion, currentVersion));

        // Si son iguales se lee el estado actual
        if (lastVersion == currentVersion) {
            // El state actual se puede leer
            _state = State.Load(this.getApplicationContext());
        }
        // Como hay actualización verificar si hay que hacer cambios
        else {
            // Se re-inicializa el state
            InitializeState();

            // Borrar último evento
            deleteLocalFile("lastevent.raw");

            // Actualiza a la vesrion 136
            if (lastVersion < 136) {
                // Runs only when the previous version code is below 136. For example a stored 130
                // with a current 140 runs it, while a stored 136 skips it. The migration removes a
                // cached version file and copies the login user from preferences into the
                // multi-process store, so code that reads LOGIN_USER from MultiProcessVariablesDS
                // finds the earlier account.
                Log.d("UPGRADE", "Upgrading changes in version 136");

                // Borrar versión actual
                deleteLocalFile("CurrentVersion.bin");

                // Leer la última cuenta del usuario en preferences
                String previousAcc = sp.getString("LOGIN_USER", "");

                // Copiar la cuenta a MultiProcessVariables
                MultiProcessVariablesDS db = new MultiProcessVariablesDS(this);
                // The store is opened before set and closed after it; when no user was saved, the
                // copied value is the empty default.
                db.open();
                db.set("LOGIN_USER", previousAcc);
                db.close();
            }
            // Se actualiza la versión en preferences
            SharedPreferences.Editor editor = sp.edit();
            // The new code is written last, so a process killed during the reset keeps the old
            // code and runs the reset again on the next start.
            editor.putInt("APP_LAST_VERSION_CODE", currentVersion);
            editor.apply();
        }


    }

    /**
     * Deletes a file from internal app storage when present. The boolean from delete is ignored,
     * so a file that cannot be removed stays without any message.
     */
    private void deleteLocalFile(String filename) {
        File f = new File(getFilesDir(), filename);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * On API 29 and later permissions are asked for in two stages, stage 1 first and then stage 2,
     * and initialize runs only once both are held. Older versions ask for a single set under the
     * stage-2 code, so the same callback branch finishes them. This method only starts the chain;
     * onRequestPermissionsResult continues it.
     */
    private void confirmPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Common.hasPermissions(this, Common.PERMISSIONS_Q_STAGE_1)) {
                // While stage 1 is missing, stage 2 is not requested yet; the callback requests it
                // after stage 1 is granted.
                ActivityCompat.requestPermissions(this, Common.PERMISSIONS_Q_STAGE_1, ACTIVITY_REQUEST_PERMISIONS_STAGE_1);
            } else if( !Common.hasPermissions(this, Common.PERMISSIONS_Q_STAGE_2)){
                ActivityCompat.requestPermissions(this, Common.PERMISSIONS_Q_STAGE_2, ACTIVITY_REQUEST_PERMISIONS_STAGE_2);
            } else {
                initialize();
            }
        }else {
            if(!Common.hasPermissions(this, Common.PERMISSIONS)){
                ActivityCompat.requestPermissions(this, Common.PERMISSIONS, ACTIVITY_REQUEST_PERMISIONS_STAGE_2);
            } else {
                initialize();
            }
        }
    }

    /**
     * Continues the permission chain. An empty permissions array, which the platform passes when
     * the request was interrupted, is ignored and leaves the activity waiting without
     * initializing. A granted stage 1 leads to the stage-2 request. A stage-2 result calls
     * initialize only when every required permission is held, and any other outcome shows the
     * blocking dialog that exits the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissions.length == 0){
            return;
        }

        Logger.v("MAIN", "REQUEST PERMISSIONS RESULT " + permissions.length);

        // The stage-1 code is only ever used on API 29 and later, so the version check here only
        // repeats that rule.
        if (requestCode == ACTIVITY_REQUEST_PERMISIONS_STAGE_1) {
            Logger.v("MAIN", "REQUEST PERMISSIONS RESULT STAGE 1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Common.hasPermissions(this, Common.PERMISSIONS_Q_STAGE_1)) {
                    // Ahora pedimos los permisos del stage 2
                    ActivityCompat.requestPermissions(this, Common.PERMISSIONS_Q_STAGE_2, ACTIVITY_REQUEST_PERMISIONS_STAGE_2);
                } else {
                    // No se tienen los permisos aun con las respuestas del usuario
                    // Enviar mensaje que requiere todos los permisos
                    showRequiredPermissions();
                }
            }
        } else if(requestCode == ACTIVITY_REQUEST_PERMISIONS_STAGE_2){
            Logger.v("MAIN", "REQUEST PERMISSIONS RESULT STAGE 2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Checks the combined set, not just stage 2, so a stage-1 permission withdrawn in
                // the meantime still blocks initialize.
                if (Common.hasPermissions(this, Common.PERMISSIONS_Q_TOTAL)) {
                    initialize();
                } else {
                    showRequiredPermissions();
                }
            } else {
                if(Common.hasPermissions(this, Common.PERMISSIONS)){
                    initialize();
                } else {
                    showRequiredPermissions();
                }
            }
        }
    }

    /**
     * Non-cancellable dialog whose only button finishes the activity and ends the process with
     * System.exit, so the user has to restart the app to be asked for permissions again.
     */
    private void showRequiredPermissions() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.setMessage("Para utilizar esta aplicación es necesario que otorgue todos los permisos solicitados. Vuelva q reiniciar la aplicación y conceda los permisos que se le solicitan.");
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
            System.exit(0);
        });
        dlg.show();
    }

    /**
     * Runs once permissions are held and _state is set by handleUpgrade. It starts the background
     * service, shows the top panels, trims local stores, prepares the sync dialog, starts a sync
     * when today has not been synced yet, and then builds the option list, activity label and user
     * panels from the current State.
     */
    private void initialize() {
        // Iniciar el servicio
        GCoreManager.startService(this);

        // Iniciar los UItems top
        LinearLayout pnlTop = findViewById(R.id.pnlTop);
        // The top and info panels become visible only here, so the screen stays bare while
        // permissions are still pending.
        pnlTop.setVisibility(View.VISIBLE);
        LinearLayout pnlInfo = findViewById(R.id.pnlInfo);
        pnlInfo.setVisibility(View.VISIBLE);

        // Verificar el estado del error log
        Logger.manageLog();


        // Se lee la app configuration
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The login user is read only for the start-up log line; it is empty when nobody has
        // logged in.
        String user = sprefs.getString("LOGIN_USER", "");
        Log.i("MAIN",
                String.format("APP STARTED. VER: %s USER: %s", Common.getVersionName(this), user));

        // Borrar la información antigua de datasent
        DataSentDS dsentDs = new DataSentDS(this);
        // Each data source is opened, used and closed in turn; the cut-off for what counts as old
        // is decided by PurgeOldRecords itself.
        dsentDs.Open();
        dsentDs.PurgeOldRecords();
        dsentDs.Close();

        // Borrar las transacciones de precaptura anteriores a 45 dias
        PrecaptureDS precapDs = new PrecaptureDS(this);
        precapDs.open();
        // The 45 is passed straight to the precapture store, which applies its own rule about
        // inactive folios and age.
        precapDs.deleteInactiveFoliosOlderThan(45);
        precapDs.close();

        // Borrar todos los POIs Updates
        PointOfInterestDS pdiDs = new PointOfInterestDS(this);
        pdiDs.open();
        // Stored PDI location updates are cleared on every start, before any screen can read them.
        pdiDs.purgeLocationUpdates();
        pdiDs.close();


        // Must come before the sync below, because SynchronizeData.onPreExecute shows this dialog.
        CreateSyncDataProgress();

        // Si es un nuevo día se sincroniza la información con el servidor
        Calendar nowCal = Calendar.getInstance();
        // Only the day of the year is compared. For example a last sync on day 150 with today on
        // day 150 skips the sync, while a last sync on day 149 starts one.
        int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);

        // nowDay is read first because this call overwrites the calendar's time with the saved
        // sync time.
        nowCal.setTimeInMillis(_state.getLastSyncTime());
        int storedDay = nowCal.get(Calendar.DAY_OF_YEAR);

        // Si lastSyncTime = 0 significa que nunca se ha sincronizado
        // Si el día del año en storedDay es diferente a nowDay significa que no se ha sincronizado hoy.
        if (_state.getLastSyncTime() == 0 || storedDay != nowDay) {
            // The task runs asynchronously, so the menu built just below reflects the data from
            // before the sync; handleSynchronized rebuilds it when the task ends.
            SynchronizeData task = new SynchronizeData(this);
            task.execute();
        }

        // Inicializa la lista del menu
        InitializeMenuList();


        // Cambiar el label de Actividad
        HandleActivityLabel();

        EnableSupport();

        // Also called after every sync, because a sync can replace the profile and the logo.
        setUserInfo();

    }

    private void deleteFtistEvent() {
        if (_state.getDataToReSend().size() > 0) {
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setCancelable(false);
            dlg.setIcon(R.mipmap.gear_big);
            dlg.setTitle("Atención!");
            dlg.setMessage("Está seguro que desea eliminar el primer evento pendiente de enviar?");
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Borrar el primer elemento.
                    _state.getDataToReSend().remove(0);

                    // Guardar el state
                    _state.Save(MainActivity.this.getApplicationContext());

                    // Reinicia la información del resend
                    HandleReSend();

                    dialog.dismiss();
                    MessageBox("Evento eliminado.");
                }
            });

            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        } else {
            MessageBox("No hay eventos pendientes de enviar");
        }
    }

    /**
     * Fills the operator, branch and logo panels. The operator name shows when the JSON profile
     * has one. The branch name shows only when no logo is shown, so logo and branch never appear
     * together. The logo shows only when a logo URL has been recorded and the downloaded file
     * exists in the external downloads folder.
     */
    private void setUserInfo() {
        LinearLayout pnlName = findViewById(R.id.pnlName);
        LinearLayout pnlSuc = findViewById(R.id.pnlSucursal);
        LinearLayout pnlLogo = findViewById(R.id.pnlLogo);
        boolean showLogo = false;

        // Null when Profile.json is missing or failed to parse before a Profile was created, which
        // hides both the name and the branch panels.
        Profile profile = readProfile();

        // Verificar si se puede mostrar el logo
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String logoUrl = shp.getString("EMP_LOGO_URL", "");
        File logoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png");

        // EMP_LOGO_URL is written only by updateEmpresaLogo, after a successful download or when
        // the URL became empty, so a non-empty value together with an existing file means the
        // current logo is on disk.
        if (logoUrl != null && !logoUrl.isEmpty() && logoFile.exists()) {
            showLogo = true;
        }

        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getOperName())) {
                pnlName.setVisibility(View.VISIBLE);
                TextView lblName = findViewById(R.id.lblName);
                lblName.setText(profile.getOperName());
            } else {
                pnlName.setVisibility(View.GONE);
            }

            // The branch name is hidden whenever the logo is shown, even if the profile has one.
            if (!showLogo && !TextUtils.isEmpty(profile.getSucursalName())) {
                pnlSuc.setVisibility(View.VISIBLE);
                TextView lblSuc = findViewById(R.id.lblSucursal);
                lblSuc.setText(profile.getSucursalName());
            } else {
                pnlSuc.setVisibility(View.GONE);
            }
        } else {
            pnlName.setVisibility(View.GONE);
            pnlSuc.setVisibility(View.GONE);
        }
        if (showLogo) {
            ImageView image = findViewById(R.id.imgLogo);
            // Clearing the URI first makes ImageView load the file again; setting the same URI
            // twice in a row does nothing, which would keep showing an older logo after the file
            // was replaced.
            image.setImageURI(null);
            image.setImageURI(Uri.fromFile(logoFile));
            pnlLogo.setVisibility(View.VISIBLE);
        } else {
            pnlLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads Profile.json from internal storage into a Profile. Returns null when the file is
     * absent. When parsing fails, the exception is logged and the result is null if the failure
     * came before the Profile was created, or a partly filled Profile if a later field read threw.
     */
    private Profile readProfile() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File file = new File(cw.getFilesDir(), "Profile.json");

        Profile profile = null;

        if (file.exists()) {
            try {

                // Lines are joined again with newlines; the JSON parser ignores that extra
                // whitespace.
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();

                String data = stringBuilder.toString();
                JSONObject jsonP = new JSONObject(data);

                profile = new Profile();

                // isNull is true for both an absent key and a JSON null, so either case gives an
                // empty string instead of an exception.
                profile.setEquipoCode(jsonP.isNull("equipoCode") ? "" : jsonP.getString("equipoCode"));
                profile.setEquipoName(jsonP.isNull("equipoName") ? "" : jsonP.getString("equipoName"));
                profile.setOperCode(jsonP.isNull("operCode") ? "" : jsonP.getString("operCode"));
                profile.setOperName(jsonP.isNull("operName") ? "" : jsonP.getString("operName"));
                profile.setEmpresaCode(jsonP.isNull("empresaCode") ? "" : jsonP.getString("empresaCode"));
                profile.setEmpresaName(jsonP.isNull("empresaName") ? "" : jsonP.getString("empresaName"));
                profile.setSucursalCode(jsonP.isNull("sucursalCode") ? "" : jsonP.getString("sucursalCode"));
                profile.setSucursalName(jsonP.isNull("sucursalName") ? "" : jsonP.getString("sucursalName"));
                profile.setCasaCode(jsonP.isNull("casaCode") ? "" : jsonP.getString("casaCode"));
                profile.setCasaName(jsonP.isNull("casaName") ? "" : jsonP.getString("casaName"));
                profile.setPersonalCode(jsonP.isNull("personalCode") ? "" : jsonP.getString("personalCode"));
                profile.setPersonalName(jsonP.isNull("personalName") ? "" : jsonP.getString("personalName"));
                // The flag defaults to false the same way. A value getBoolean cannot turn into a
                // boolean throws, and since profile was already assigned, the caught path still
                // returns the Profile with every earlier field set.
                profile.setUsaModuloGastos(jsonP.isNull("usaModuloGastos") ? false : jsonP.getBoolean("usaModuloGastos"));
            } catch (Exception e) {
                Logger.AppendLog("Cannot read Profile JSON: " + e.toString());
            }
        }
        return profile;
    }

    private void EnableSupport() {
        UserProfile profile = ReadUserProfile();
        if (profile != null) {
            _showSupportOption = !profile.isShowSupport();
        } else {
            _showSupportOption = false;
        }
    }

    /**
     * Parses Profile.xml with a namespace-aware SAX parser through XMLUserProfileHandler and
     * returns its UserProfile. Returns null when the file is missing or parsing fails, logging the
     * failure.
     */
    private UserProfile ReadUserProfile() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File file = new File(cw.getFilesDir(), "Profile.xml");
        if (file.exists()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                SAXParser saxParser = factory.newSAXParser();
                XMLUserProfileHandler handler = new XMLUserProfileHandler();
                saxParser.parse(file, handler);
                return handler.getUserProfile();
            } catch (Exception e) {
                Logger.AppendLog("Cannot read Profile XML: " + e.toString());
            }
        }
        return null;
    }

    /**
     * Deletes every .jpg in the app's external pictures folder and replaces _state with a new
     * State. Used on upgrade, so the pictures named by pending forms of the discarded State go
     * with it.
     */
    private void InitializeState() {

        // Borrar todas las fotografías
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            if (dir.exists()) {
                // Only names ending in .jpg are matched; listFiles returns null on an I/O error,
                // which the next check covers.
                File[] files = dir.listFiles((dir1, name) -> {
                    return name.endsWith(".jpg");
                });
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }

        // The new State is not saved here; it reaches storage the next time a path calls Save.
        _state = new State();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        _menu = menu;
        return true;
    }

    /**
     * Dispatches action-bar items. Screens whose return matters are started for a result and come
     * back through onActivityResult, and the forms list also receives the current State. Always
     * returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnConfig) {
            Intent intent = new Intent(this, ConfigAccessActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.mnPreferences) {
            Intent intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.mnForms) {
            Intent intent = new Intent(this, ListFormsActivity.class);
            intent.putExtra("STATE", _state);
            startActivityForResult(intent, ACTIVITY_LIST_FORMS);
        } else if (item.getItemId() == R.id.mnAbout) {
            // Falls back to a fixed placeholder when the package lookup throws; the exception is
            // not reported.
            String version = "0.0.0";

            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {

            }

            // Leer el número de equipo y token
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String user = prefs.getString("LOGIN_USER", "");
            String token = prefs.getString("LOGIN_TOKEN", "");

            // User and token are added to the about text only when both are non-empty.
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(token)) {
                MessageBox(String.format(Locale.US, getString(R.string.app_name) + "\nVersion: %s\nvendor.example\nCopyright © Vendor 2021\n\n%s\n%s", version, user, token));
            } else {
                MessageBox(String.format(Locale.US, getString(R.string.app_name) + "\nVersion: %s\nvendor.example\nCopyright © Vendor 2021", version));
            }
        } else if (item.getItemId() == R.id.mnExit) {
            this.finish();
        } else if (item.getItemId() == R.id.mnDelState) {
            HandleDeleteState();
        } else if (item.getItemId() == R.id.mnDelPics) {
            HandleDeletePics();
        } else if (item.getItemId() == R.id.mnSyncData) {
            // Manual sync with the same task as the daily one; it relies on the progress dialog
            // that initialize created.
            SynchronizeData task = new SynchronizeData(this);
            task.execute();
        } else if (item.getItemId() == R.id.mnCategories) {
            handleCategoriesPDI();
        } else if (item.getItemId() == R.id.mnListDataSent) {
            HandleListDataSent();
        } else if (item.getItemId() == R.id.mnResetDB) {
            HandleResetDb();
        } else if (item.getItemId() == R.id.mnSendLog) {
            HandleSendLog();
        } else if (item.getItemId() == R.id.mnVtaRoute) {
            // Tries two launcher packages in order and opens the first one installed; when neither
            // has a launch intent, the user is told the app is not installed.
            Intent vtsIntent = getPackageManager().getLaunchIntentForPackage("com.expertfect.multistop2");
            if (vtsIntent != null) {
                startActivity(vtsIntent);
            } else {
                vtsIntent = getPackageManager().getLaunchIntentForPackage("com.expertfect.multistop");
                if (vtsIntent != null) {
                    startActivity(vtsIntent);
                } else {
                    MessageBox("Aplicación no instalada");
                }
            }
        } else if (item.getItemId() == R.id.mnLogout) {
            confirmLogout();
        }else if(item.getItemId() == R.id.mnExternal){
            Intent extIntent = new Intent(this, NavigationActivity.class);
            startActivityForResult(extIntent, ACTIVITY_NAVIGATION);
        }
        return true;
    }

    /**
     * Non-cancellable yes/no dialog; only the yes button calls logout.
     */
    private void confirmLogout() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.setMessage("¿Está seguro de que desea cerrar su sesión? Si tiene eventos o formas pendientes por enviar se perderán al cerrar su sesión y ya no se podrán recuperar.");
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Stops the service first, then blanks the login token, login time and server addresses in
     * preferences, and the token, server and user in the multi-process store, then opens the login
     * screen and finishes this one. LOGIN_USER is blanked only in the multi-process store, not in
     * preferences.
     */
    private void logout() {
        // Detener el servicio
        GCoreManager.stopService(this);

        // Se borran de preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LOGIN_TOKEN", "");
        editor.putLong("LOGIN_TIME", 0);
        editor.putString("USER_SERVER_BASE", "");
        editor.putString("USER_SERVER_AUX1", "");
        editor.putString("USER_SERVER_AUX2", "");
        editor.apply();

        // Se borran de MultiProcessVariables
        MultiProcessVariablesDS db = new MultiProcessVariablesDS(this);
        db.open();
        db.set("LOGIN_TOKEN", "");
        db.set("USER_SERVER_BASE", "");
        db.set("LOGIN_USER", "");
        db.close();

        // Se inicia el login Activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void HandleSoporte() {
        Log.d("TEST", "Handling support!");
    }

    /**
     * Shares the internal log.txt as a FileProvider content URI in an ACTION_SEND_MULTIPLE intent,
     * with the user in the subject and user and token in the body. The authority string must match
     * a FileProvider configured for the app, or getUriForFile throws.
     */
    private void HandleSendLog() {
        // Leer el número de equipo y token
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String user = prefs.getString("LOGIN_USER", "");
        String token = prefs.getString("LOGIN_TOKEN", "");

        Logger.AppendLog("Preparing to send log. USER: " + user);

        File fileMapcel = new File(getFilesDir(), "log.txt");
        if (!fileMapcel.exists()) {
            MessageBox("No hay archivos de log para enviar");
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            // Repeats the outer exists check; the list carries at most one URI.
            if (fileMapcel.exists()) {
                Uri uri = FileProvider.getUriForFile(this, "fenmetor.apps.mapcel.provider", fileMapcel);
                uris.add(uri);
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "MapCEL Error Log: " + user);
            intent.putExtra(Intent.EXTRA_TEXT, "Log de errores from TOKEN: " + token + " USER: " + user);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        }
    }

    /**
     * Hands the reset to ResetDbActivity; nothing is refreshed here when it returns, since it is
     * started without a result.
     */
    private void HandleResetDb() {
        // Mostrar el Activity de ResetDB
        Intent intent = new Intent(this, ResetDbActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the State so the sent-data screen can change it; the returned copy replaces _state
     * whatever the result code.
     */
    private void HandleListDataSent() {
        Intent intent = new Intent(this, ListDataSentActivity.class);
        intent.putExtra("STATE", _state);
        startActivityForResult(intent, ACTIVITY_LIST_DATASENT);
    }

    /**
     * The categories screen is started for a result, but it receives no State.
     */
    private void handleCategoriesPDI() {
        Intent intent = new Intent(this, ListCategoriesActivity.class);
        startActivityForResult(intent, ACTIVITY_LIST_CATEGORIES);
    }

    /**
     * Rebuilds _menuListItems from scratch in a fixed order: start options when no event is
     * running, otherwise change-activity, medium state, cambaceo and one building toggle; then
     * resend when anything is pending, the PDI list and appointment detail when categories exist,
     * service orders always, the add-on when installed, and update when a newer code was
     * announced. Unlike the incremental Handle* helpers, it also creates a new adapter and click
     * listener.
     */
    private void InitializeMenuList() {
        // Opciones dependiendo de la actividad en la que se encuentra
        _menuListItems = new ArrayList<>();
        if (_state.getCurrentEventData() == null) {
            _menuListItems.add(new MenuListAdapter.MenuListItem("Iniciar en sucursal", R.mipmap.sol_big, MenuListAdapter.Activities.INITIATE_DAY));
            _menuListItems.add(new MenuListAdapter.MenuListItem("Iniciar en la calle", R.mipmap.sol_big, MenuListAdapter.Activities.INITIATE_STREET));
        } else {
            _menuListItems.add(new MenuListAdapter.MenuListItem("Cambiar de actividad", R.mipmap.gear_big, MenuListAdapter.Activities.CHANGE_ACTIVITY));
            _menuListItems.add(new MenuListAdapter.MenuListItem("Rep. estatus intermedio", R.mipmap.mediumstate_big, MenuListAdapter.Activities.MEDIUM_STATE));


            _menuListItems.add(new MenuListAdapter.MenuListItem("Cambaceo", R.mipmap.cambaceo_big, MenuListAdapter.Activities.CAMBACEO_STATE));


            if (_state.isInsideBuilding()) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Salir de edificio", R.mipmap.building_out, MenuListAdapter.Activities.BUILDING));
            } else {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Ingresar a edificio", R.mipmap.building_in, MenuListAdapter.Activities.BUILDING));
            }
        }

        // Si hay información a ser reenviada se agrega la opción.
        if (_state.getDataToReSend().size() > 0 || _state.getFormsToReSend().size() > 0) {
            // Either pending events or pending forms is enough to offer resend.
            _menuListItems.add(new MenuListAdapter.MenuListItem("Reenviar info pendiente", R.mipmap.resend, MenuListAdapter.Activities.RESEND_DATA));
        }

        // Leer las categorías PDI en la DB
        PointOfInterestDS pdiDs = new PointOfInterestDS(this);
        pdiDs.open();
        // The data source stays open across both queries and is closed after the block.
        long total = pdiDs.getTotalCategories();
        if (total > 0) {
            _menuListItems.add(new MenuListAdapter.MenuListItem("Listado PDI", R.mipmap.contacts_list, MenuListAdapter.Activities.LIST_APPOINTMENTS));
            if (_state.getCurrentEventData() != null) {
                // Appointment detail appears only when the current event's code matches a stored
                // PDI; HandleListAppointmentDetailButton repeats the same lookup on tap.
                PointOfInterestDS.PDI pdi = pdiDs.getPDIByCode(0, _state.getCurrentEventData().getCode());
                if (pdi != null) {
                    _menuListItems.add(new MenuListAdapter.MenuListItem("Detalles de la cita", R.mipmap.contacts, MenuListAdapter.Activities.DETAIL_APPOINTMENT));
                }
            }
        }
        pdiDs.close();


        // Agregar la opción de Ordenes de precapture en el menu
        _menuListItems.add(new MenuListAdapter.MenuListItem("Ordenes de servicio", R.mipmap.form_big, MenuListAdapter.Activities.LIST_PRECAPTURE));

        // Se verifica si tiene acceso a MapCEL Addon
        PackageManager pm = getPackageManager();
        // Shown only when that package has a launch intent; HandleMapCELAddon checks again on tap.
        Intent addon1 = pm.getLaunchIntentForPackage("com.mapalocalizador.mapcelmsgmapa");
        if (addon1 != null) {
            _menuListItems.add(new MenuListAdapter.MenuListItem("MapCel AddOn-1", R.mipmap.addon1, MenuListAdapter.Activities.MAPCEL_ADDON1));
        }

        // Revisar si hay alguna actualización de MapCEL
        UpdateInfo ui = getUpdateInfo();
        // The update entry appears only for a higher announced code; for example installed 140 and
        // announced 142 adds it, while equal codes do not. getUpdateInfo defaults the announced
        // code to the installed one, so without an announcement there is no entry.
        if (ui.getCurrentCode() < ui.getUpdateCode()) {
            _menuListItems.add(new MenuListAdapter.MenuListItem("Actualizar " + getString(R.string.app_name), R.mipmap.software_update, MenuListAdapter.Activities.UPDATE_SOFTWARE));
        }

        // A fresh adapter over the rebuilt list; later redraws reattach this same object.
        _menuListAdapter = new MenuListAdapter(this, _menuListItems);
        ListView lstOptions = findViewById(R.id.main_optionlist);
        lstOptions.setAdapter(_menuListAdapter);

        lstOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from _menuListItems at click time, so the click sees entries
                // the helpers have edited since.
                HandleMenuItemClick(_menuListItems.get(position).getActivity());
            }
        });
    }

    /**
     * Maps an entry's activity code to its handler; a code without a case does nothing.
     */
    private void HandleMenuItemClick(int activity) {
        switch (activity) {
            // ENTER/EXIT BUILDING
            case MenuListAdapter.Activities.BUILDING:
                HandleInsideBuilding();
                break;
            // RESEND INFO
            case MenuListAdapter.Activities.RESEND_DATA:
                HandleResendDataMenuButton();
                break;
            // INITIATE DAY IN BUSINESS
            case MenuListAdapter.Activities.INITIATE_DAY:
                HandleInitiateDayMenuButton();
                break;
            // INITIATE DAY IN STREET
            case MenuListAdapter.Activities.INITIATE_STREET:
                HandleInitiateStreetMenuButton();
                break;
            // CHANGE ACTIVITY
            case MenuListAdapter.Activities.CHANGE_ACTIVITY:
                HandleChangeACtivityMenuButton();
                break;
            // SEND MEDIUM STATE
            case MenuListAdapter.Activities.MEDIUM_STATE:
                HandleMediumStateMEnuButton();
                break;
            // SHOW APPOINTMENTS LIST
            case MenuListAdapter.Activities.LIST_APPOINTMENTS:
                HandleListAppointmentsMenuButton();
                break;
            // SHOW APPOINTMENT DETAIL
            case MenuListAdapter.Activities.DETAIL_APPOINTMENT:
                HandleListAppointmentDetailButton();
                break;
            // MapCEL Addon
            case MenuListAdapter.Activities.MAPCEL_ADDON1:
                HandleMapCELAddon();
                break;
            // Parchar cierres
            case MenuListAdapter.Activities.PATCH_ENDING_EVENTS:
                HandlePatchClosingEvents();
                break;
            // Cambaceo
            case MenuListAdapter.Activities.CAMBACEO_STATE:
                HandleCambaceoMenuButton();
                break;
            // Precapture
            case MenuListAdapter.Activities.LIST_PRECAPTURE:
                HandlePrecapture();
                break;
            // Actualizar software
            case MenuListAdapter.Activities.UPDATE_SOFTWARE:
                HandleUpdateButton();
                break;
        }
    }

    /**
     * Opens the folio list with the current State; a RESULT_OK return carries the chosen
     * precapture ids, which onActivityResult forwards to the forms list.
     */
    private void HandlePrecapture() {
        Intent intent = new Intent(this, ListFoliosActivity.class);
        intent.putExtra("STATE", _state);
        startActivityForResult(intent, ACTIVITY_LIST_FOLIOS);
    }

    /**
     * After confirmation, reads closing events saved in the sent-data store between two fixed
     * calendar instants, rebuilds each qualifying one as a DataHolder from its stored number,
     * activity, PDI code and position, and appends it to the pending resend list. The State is
     * saved and the resend entry refreshed only when at least one event was added; otherwise
     * nothing changes and no message is shown.
     */
    private void HandlePatchClosingEvents() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.setIcon(R.mipmap.required);
        dlg.setTitle("Atención");
        dlg.setMessage("Está seguro de que desea reenviar los cierres de eventos desde el día 27/11/2015 hasta el día 04/12/2015? Si contesta afirmativamente sus eventos serán agregados a los eventos pendientes por enviar.");
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Se leen los cierres de eventos desde el dataSent
                DataSentDS dsDs = new DataSentDS(MainActivity.this);
                dsDs.Open();
                Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
                // Calendar months are zero-based, so each month value passed here is one less than
                // the month shown in the dialog text; hours, minutes and seconds are zeroed but
                // the milliseconds keep the current value.
                from.set(2015, 10, 27, 0, 0, 0);
                to.set(2015, 11, 4, 0, 0, 0);
                ArrayList<DataSentDS.DataSent> items = dsDs.getClosingEvents(from.getTimeInMillis(), to.getTimeInMillis());
                dsDs.Close();


                if (items.size() > 0) {
                    SimpleDateFormat sdfTest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                    // Se agregan las variables y se crean nuevos eventos
                    int total = 0;
                    ArrayList<DataHolder> eventsToSend = _state.getDataToReSend();
                    for (int i = 0; i < items.size(); i++) {
                        int acv = items.get(i).getEvent();
                        // Only end-of-day, activity-change and medium events are queued again;
                        // other event types in the range are skipped and not counted.
                        if (acv == Activities.END_DAY || acv == Activities.CHANGE_WORKING || acv == Activities.CHANGE_TRANSIT || acv == Activities.CHANGE_TRANSACTION || acv == Activities.CHANGE_MEAL || acv == Activities.CHANGE_PERSONAL || acv == Activities.CHANGE_SLEEP || acv == Activities.MEDIUM) {
                            Log.d("TEST", String.format("EVT: %d NUMBER: %s PDI: %s DATE: %s EXTERNAL: %s",
                                    items.get(i).getEvent(), items.get(i).getNumber(), items.get(i).getPdi(), sdfTest.format(new Date(items.get(i).getDate())), items.get(i).getExternalData()));

                            Location loc = new Location();
                            loc.setHDOP(items.get(i).getPosHDOP());
                            loc.setLatitude(items.get(i).getPosLatitude());
                            loc.setLongitude(items.get(i).getPosLongitude());
                            loc.setObtainedAt(items.get(i).getDate());
                            // The fix time is the stored position date minus 10, while the
                            // obtained time is the event date itself.
                            loc.setTime(items.get(i).getPosDate() - 10);
                            loc.setLastPosition(false);
                            // Fields not taken from the sent record are filled with zero, NONE,
                            // false or empty strings.
                            loc.setSatellites(0);

                            DataHolder data = new DataHolder();
                            data.setId(items.get(i).getNumber());
                            data.setActivity(items.get(i).getEvent());
                            data.setCode(items.get(i).getPdi());
                            data.setLocation(loc);
                            data.setActivityAsoc(Activities.NONE);
                            data.setBatteryLevel(0.0);
                            data.setComments("");
                            data.setInsideBuilding(false);
                            data.setPdiName("");
                            data.setQuantity("");
                            data.setStatus("");
                            data.setTotal("");
                            data.setTransactionNumber("");

                            // Events go into the list returned by getDataToReSend, and the State
                            // is saved below only when total is above zero.
                            eventsToSend.add(data);
                            total++;
                        }
                    }

                    if (total > 0) {
                        // Guardar el state
                        _state.Save(getApplicationContext());

                        // Reinicia la información del resend
                        HandleReSend();

                        // Reattaching the adapter redraws the list after HandleReSend may have
                        // added the resend entry.
                        ListView lstOptions = findViewById(R.id.main_optionlist);
                        lstOptions.setAdapter(_menuListAdapter);

                        MessageBox("Se han agregado " + total + " evento(s) a su lista de eventos pendientes por enviar.");
                    }
                }
            }
        });
        dlg.show();
    }

    /**
     * Looks up the add-on launch intent again at tap time, so an add-on removed since the menu was
     * built just does nothing.
     */
    private void HandleMapCELAddon() {
        PackageManager pm = getPackageManager();
        Intent addon1 = pm.getLaunchIntentForPackage("com.mapalocalizador.mapcelmsgmapa");
        if (addon1 != null) {
            startActivity(addon1);
        }
    }

    private void HandleListAppointmentsMenuButton() {
        Intent intent = new Intent(this, ListPDIsActivity.class);
        startActivityForResult(intent, ACTIVITY_LIST_PDIS);
    }

    /**
     * Opens the PDI detail screen for the PDI whose code matches the current event; does nothing
     * when no event is running or no PDI matches.
     */
    private void HandleListAppointmentDetailButton() {
        if (_state.getCurrentEventData() != null) {
            PointOfInterestDS pdiDs = new PointOfInterestDS(this);
            pdiDs.open();
            PointOfInterestDS.PDI pdi = pdiDs.getPDIByCode(0, _state.getCurrentEventData().getCode());
            pdiDs.close();

            if (pdi != null) {
                Intent intent = new Intent(this, PDIDetailActivity.class);
                intent.putExtra("ID", pdi.getId());
                startActivityForResult(intent, ACTIVITY_PDI_DETAIL);
            }
        }
    }

    /**
     * NewActivity returns under the change-activity code, which refreshes the list on RESULT_OK
     * and otherwise only takes the State back.
     */
    private void HandleChangeACtivityMenuButton() {
        Intent intent = new Intent(this, NewActivity.class);
        intent.putExtra("STATE", _state);
        startActivityForResult(intent, ACTIVITY_CHANGE_ACTIVITY);
    }

    /**
     * Starts the day without a branch. It builds a start-of-day event with a placeholder street
     * code, queues it on a clone of the State, keeps a copy in _eventData and asks
     * GetLocationActivity for a position. Because only the clone changes, _state is untouched if
     * the user backs out. The chain continues in onActivityResult under ACTIVITY_GET_LOCATION.
     */
    private void HandleInitiateStreetMenuButton() {

        // Crear un registro de data en la calle
        DataHolder data = new DataHolder();
        data.setActivity(Activities.INITIATE_DAY);
        data.setCode("*EN-LA-CALLE*");
        data.setStatus("IT01 - Normal");
        data.setBatteryLevel(Common.getBatteryLevel(this));

        // Crear una copia del state con status al día
        State syncState = _state.Clone();

        // Agregar el evento de inicio en el listado de eventos a enviar
        syncState.getDataToSend().add(data);

        // Guardar una copia del evento en counrse the work
        _eventData = data.Clone();

        // Obtener la posición antes de comenzar la transacción
        Intent intent = new Intent(this, GetLocationActivity.class);
        // The clone with the queued event goes to the location screen; the location branch of
        // onActivityResult builds its own event and clone again instead of reusing this one.
        intent.putExtra("STATE", syncState);
        startActivityForResult(intent, ACTIVITY_GET_LOCATION);
    }

    /**
     * Starting at a branch is handled by InitiateActivity; it shares the change-activity request
     * code, so its result goes through the same refresh as an activity change.
     */
    private void HandleInitiateDayMenuButton() {
        Intent intent = new Intent(this, InitiateActivity.class);
        intent.putExtra("STATE", _state);
        intent.putExtra("ACTIVITY", Activities.INITIATE_DAY);
        startActivityForResult(intent, ACTIVITY_CHANGE_ACTIVITY);
    }

    /**
     * The RESEND flag tells SendActivity to work on the pending lists; the returned State replaces
     * _state whatever the result code.
     */
    private void HandleResendDataMenuButton() {
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("STATE", _state);
        intent.putExtra("RESEND", true);
        startActivityForResult(intent, ACTIVITY_RE_SEND_DATA);
    }

    /**
     * TASK is 2 when the State says the user is inside a building and 1 otherwise, so
     * MediumStateActivity gets the opposite transition to perform.
     */
    private void HandleInsideBuilding() {
        Intent intent = new Intent(this, MediumStateActivity.class);
        intent.putExtra("STATE", _state);
        intent.putExtra("TASK", _state.isInsideBuilding() ? 2 : 1);
        startActivityForResult(intent, ACTIVITY_ENTER_BUILDING);
    }

    /**
     * TASK 0 sets this request apart from the building entry's 1 or 2.
     */
    private void HandleMediumStateMEnuButton() {
        Intent intent = new Intent(this, MediumStateActivity.class);
        intent.putExtra("STATE", _state);
        intent.putExtra("TASK", 0);
        startActivityForResult(intent, ACTIVITY_MEDIUM_STATE);
    }

    /**
     * Shares ACTIVITY_MEDIUM_STATE with the medium-state screen, so both results get the same
     * refresh.
     */
    private void HandleCambaceoMenuButton() {
        Intent intent = new Intent(this, CambaceoActivity.class);
        intent.putExtra("STATE", _state);
        intent.putExtra("TASK", 0);
        startActivityForResult(intent, ACTIVITY_MEDIUM_STATE);
    }

    /**
     * Child screens hand the State back through this method. Each branch replaces _state with the
     * returned copy, calls the Handle* helpers for what that screen could have changed, and
     * reattaches the adapter so the list redraws. For the forms list and change-activity codes the
     * RESULT_OK branch comes first, and a later branch with no result check only takes the State
     * back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The State is saved here before the list is updated, so the building flag survives a
        // restart.
        if (requestCode == ACTIVITY_ENTER_BUILDING && resultCode == RESULT_OK) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Guardar el estado
            _state.Save(getApplicationContext());

            // Cambiar la opción del menu si es el caso
            HandleBuilding();

            // Reenviar la información si la hubiere
            HandleReSend();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            // setAdapter acts as the redraw; it makes the ListView read _menuListItems again after
            // the helpers edited it.
            lstOptions.setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_RE_SEND_DATA) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Reenviar la información si la hubiere
            HandleReSend();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            lstOptions.setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_LIST_FORMS && resultCode == RESULT_OK) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Cambiar la opción del menu si es el caso
            HandleBuilding();

            // Re-enviar la información si la hubiere
            HandleReSend();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            lstOptions.setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_LIST_FORMS) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

        } else if (requestCode == ACTIVITY_MEDIUM_STATE && resultCode == RESULT_OK) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Cambiar la opción del menu si es el caso
            HandleBuilding();

            // Enviar información si la hubiere
            HandleReSend();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            lstOptions.setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_GET_LOCATION && resultCode == RESULT_OK) {
            // Obtener la ubicación
            Location loc = (Location) data.getSerializableExtra("LOCATION");

            // Crear un registro de data en la calle
            DataHolder d = new DataHolder();
            // Rebuilds the same street start event as HandleInitiateStreetMenuButton and queues it
            // on a new clone, so the send screen gets that event together with the location just
            // obtained.
            d.setActivity(Activities.INITIATE_DAY);
            d.setCode("*EN-LA-CALLE*");
            d.setStatus("IT01 - Normal");
            d.setBatteryLevel(Common.getBatteryLevel(this));

            // Crear una copia del state con status al día
            State syncState = _state.Clone();

            // Agregar el evento de inicio en el listado de eventos a enviar
            syncState.getDataToSend().add(d);

            // Guardar una copia del evento en counrse the work
            _eventData = d.Clone();

            // Llamara al Send data usando el estado actual
            Intent intent = new Intent(this, SendActivity.class);
            // The location travels as its own extra beside the State; the send screen's result
            // comes back as ACTIVITY_SEND_DATA.
            intent.putExtra("STATE", syncState);
            intent.putExtra("LOCATION", loc);
            startActivityForResult(intent, ACTIVITY_SEND_DATA);

        } else if (requestCode == ACTIVITY_SEND_DATA && resultCode == RESULT_OK) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Actualizar el evento
            _eventData.setActivity(Activities.WORKING);

            // Guardar el evento del trabajo
            _state.setCurrentWorkData(_eventData.Clone());

            // Guardar el evento de inicio de actividad en el state
            _state.setCurrentEventData(_eventData.Clone());
            // After a successful send, the queued start event becomes WORKING and is stored as
            // both the current work data and the current event, each as its own clone, with the
            // change time set to now. HandleActivityLabel shows that change time next to the
            // activity.
            _state.setChangeAt(System.currentTimeMillis());

            // Guardar el estado
            _state.Save(getApplicationContext());

            // Actualizar el label de cambio de actividad
            HandleChangeActivity();

            // Actualizar la info de estaod intermedio
            HandleMediumState();

            // Pintar la actividad si esta indoor o no
            HandleBuilding();

            // Reenviar la información si la hubiere
            HandleReSend();

            // Cambiar el label de Actividad
            HandleActivityLabel();

            // Aplicar las opciones para Appointment (Listado y  Detalles de la cita)
            HandleAppointments();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            lstOptions.setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_CHANGE_ACTIVITY && resultCode == RESULT_OK) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Actualizar la info de cambio de Actividad
            HandleChangeActivity();

            // Actualizar la info de estaod intermedio
            HandleMediumState();

            // Pintar la actividad si esta indoor o no
            HandleBuilding();

            // Reenviar la información si la hubiere
            HandleReSend();

            // Cambiar el label de Actividad
            HandleActivityLabel();

            // Aplicar las opciones para Appointment (Listado y  Detalles de la cita)
            HandleAppointments();

            // Redibujar el menu
            ListView lstOptions = findViewById(R.id.main_optionlist);
            lstOptions.setAdapter(_menuListAdapter);

            // After an activity change, offers navigation when the new event is a transit towards
            // a PDI or a folio with coordinates.
            handleNavigateToPdi();

        } else if (requestCode == ACTIVITY_CHANGE_ACTIVITY) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");
        } else if (requestCode == ACTIVITY_LIST_DATASENT) {
            // Obtener el state
            _state = (State) data.getSerializableExtra("STATE");

            // Re-enviar la información si la hubiere
            HandleReSend();
            ((ListView) findViewById(R.id.main_optionlist)).setAdapter(_menuListAdapter);

        } else if (requestCode == ACTIVITY_LIST_FOLIOS && resultCode == RESULT_OK) {
            Log.d("TEST", "returned from list folios");
            // Ids default to 0 and the path to null when the extras are missing; they go unchanged
            // to the forms list, whose result comes back under ACTIVITY_LIST_FORMS.
            long precap_formId = data.getLongExtra("PRECAP_FORM_ID", 0);
            int precap_mapcelId = data.getIntExtra("PRECAP_MAPCEL_ID", 0);
            String precap_path = data.getStringExtra("PRECAP_PATH");

            // Ir al listado de formas directamente
            Intent intent = new Intent(this, ListFormsActivity.class);
            intent.putExtra("STATE", _state);
            intent.putExtra("PRECAP_FORM_ID", precap_formId);
            intent.putExtra("PRECAP_MAPCEL_ID", precap_mapcelId);
            intent.putExtra("PRECAP_PATH", precap_path);
            startActivityForResult(intent, ACTIVITY_LIST_FORMS);


        }
    }

    /**
     * Acts only for TRANSIT_TO events. It looks up coordinates among the stored PDIs by the event
     * code, falls back to the first precapture folio for that PDI code, and asks whether to open a
     * geo: intent at those coordinates.
     */
    private void handleNavigateToPdi() {
        if (_state.getCurrentEventData() != null && _state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {

            double lat = 0;
            double lon = 0;
            String pdiName = "";

            // Verificar si el punto de navegación es un PDI
            PointOfInterestDS pdiDs = new PointOfInterestDS(this);
            pdiDs.open();
            PointOfInterestDS.PDI pdi = pdiDs.getPDIByCode(0, _state.getCurrentEventData().getCode());
            pdiDs.close();

            if (pdi != null) {
                lat = pdi.getLatitude();
                lon = pdi.getLongitude();
                // The event's PDI name is shown, or its code when the name is empty.
                pdiName = _state.getCurrentEventData().getPdiName().length() > 0 ? _state.getCurrentEventData().getPdiName() : _state.getCurrentEventData().getCode();
            } else {
                PrecaptureDS pDs = new PrecaptureDS(this);
                pDs.open();
                ArrayList<PrecaptureDS.Folio> folios = pDs.getFoliosByPdi(_state.getCurrentEventData().getCode());
                pDs.close();

                if (folios.size() > 0) {
                    lat = folios.get(0).getPdiLatitude();
                    lon = folios.get(0).getPdiLongitude();
                    pdiName = folios.get(0).getPdiName().length() > 0 ? folios.get(0).getPdiName() : folios.get(0).getPdiCode();
                }
            }

            // A latitude or longitude of exactly 0 counts as missing, which is also the value both
            // lookups leave when nothing matched.
            if (lat != 0 && lon != 0) {
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.setCancelable(false);
                String msg = String.format(Locale.US, "¿Desea iniciar la navegación hacia el PDI: %s?", pdiName);
                dlg.setMessage(msg);
                // Copied into effectively final locals so the click listener can capture them.
                double finalLat = lat;
                double finalLon = lon;
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Iniciar la navegación
                        String uriAddress = String.format(Locale.US, "geo:0,0?q=%f,%f", finalLat, finalLon);
                        // The geo:0,0?q=lat,lon form asks a map app to show that point; Locale.US
                        // keeps a dot as the decimal separator and %f gives six decimals, for
                        // example 19.432600,-99.133200.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAddress));
                        startActivity(intent);
                    }
                });
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }
        }
    }

    /**
     * Sets the activity label, its icon, the details line and the map button from the current
     * event. With no event it shows the start prompt. Otherwise it maps the activity to a text and
     * icon, formats the change time, and for TRANSIT_TO looks up coordinates the same way as
     * handleNavigateToPdi to enable the map button.
     */
    private void HandleActivityLabel() {

        double lat = 0;
        double lon = 0;

        TextView lblActivity = findViewById(R.id.main_activity);
        TextView lblDetails = findViewById(R.id.main_activity_details);
        Drawable image = null;
        if (_state.getCurrentEventData() == null) {
            image = ResourcesCompat.getDrawable(getResources(), R.mipmap.sol_big, null);
            lblActivity.setText("Iniciar día");
        } else {
            if (_state.getCurrentEventData().getActivity() == Activities.WORKING) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.trabajo_big, null);
                lblActivity.setText("TRABAJANDO");
            } else if (_state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.transito_big, null);
                lblActivity.setText("YENDO A");
            } else if (_state.getCurrentEventData().getActivity() == Activities.TRANSACTION) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.transaction_big, null);
                lblActivity.setText("TRANSACCION");
            } else if (_state.getCurrentEventData().getActivity() == Activities.MEAL) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.meal_big, null);
                lblActivity.setText("COMER");
            } else if (_state.getCurrentEventData().getActivity() == Activities.SLEEP) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.sleep_big, null);
                lblActivity.setText("DESCANSAR");
            } else if (_state.getCurrentEventData().getActivity() == Activities.PERSONAL) {
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.personal_big, null);
                lblActivity.setText("PERSONAL");
            } else if (_state.getCurrentEventData().getActivity() == Activities.INMEDIATE) {
                // INMEDIATE uses the same icon and text as WORKING; an activity code with no
                // branch here leaves the label text as it was and the icon null.
                image = ResourcesCompat.getDrawable(getResources(), R.mipmap.trabajo_big, null);
                lblActivity.setText("TRABAJANDO");
            }
        }
        // A null image clears any icon left from a previous activity.
        lblActivity.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        if (_state.getCurrentEventData() == null) {
            lblDetails.setText("No ha iniciado una actividad");
        } else {
            Date date = new Date(_state.getChangeAt());
            // Quoted literals fix the separators, giving year/month/day hour:minute:second in
            // 24-hour form whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss", Locale.US);
            // Meal and sleep show a fixed word instead of the code; other activities show the
            // code, then the PDI name when there is one, then the time.
            if (_state.getCurrentEventData().getActivity() == Activities.MEAL) {
                lblDetails.setText("COMIDA | " + sdf.format(date));
            } else if (_state.getCurrentEventData().getActivity() == Activities.SLEEP) {
                lblDetails.setText("DESCANSAR | " + sdf.format(date));
            } else if (_state.getCurrentEventData().getPdiName().length() > 0) {
                lblDetails.setText(_state.getCurrentEventData().getCode() + " | " + _state.getCurrentEventData().getPdiName() + " | " + sdf.format(date));
            } else {
                lblDetails.setText(_state.getCurrentEventData().getCode() + " | " + sdf.format(date));
            }

            // Verificar si el punto de navegación es un PDI
            if (_state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {
                // Same lookup order as handleNavigateToPdi: a stored PDI first, then the first
                // folio for that code.
                PointOfInterestDS pdiDs = new PointOfInterestDS(this);
                pdiDs.open();
                PointOfInterestDS.PDI pdi = pdiDs.getPDIByCode(0, _state.getCurrentEventData().getCode());
                pdiDs.close();

                if (pdi != null) {
                    lat = pdi.getLatitude();
                    lon = pdi.getLongitude();
                } else {
                    PrecaptureDS pDs = new PrecaptureDS(this);
                    pDs.open();
                    ArrayList<PrecaptureDS.Folio> folios = pDs.getFoliosByPdi(_state.getCurrentEventData().getCode());
                    pDs.close();

                    if (folios.size() > 0) {
                        lat = folios.get(0).getPdiLatitude();
                        lon = folios.get(0).getPdiLongitude();
                    }
                }
            }
        }

        ImageButton ibtnMapa = findViewById(R.id.ibtnMap);

        // The button appears only with usable coordinates, and its listener is cleared when it is
        // hidden so an earlier destination cannot be opened.
        if (lat != 0 && lon != 0) {
            ibtnMapa.setVisibility(View.VISIBLE);
            double latitude = lat;
            double longitude = lon;
            ibtnMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uriAddress = String.format(Locale.US, "geo:0,0?q=%f,%f", latitude, longitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAddress));
                    startActivity(intent);
                }
            });
        } else {
            ibtnMapa.setVisibility(View.GONE);
            ibtnMapa.setOnClickListener(null);
        }
    }

    /**
     * Swaps the top entries between the start options and change-activity, depending on whether an
     * event is running. New entries go in at index 0, so adding street first and branch second
     * leaves branch at 0 and street at 1, the same order InitializeMenuList uses.
     */
    private void HandleChangeActivity() {
        if (_state.getCurrentEventData() != null) {
            // Quitar del menu la opción de iniciar dia
            RemoveActivityFromMenuList(MenuListAdapter.Activities.INITIATE_DAY);
            RemoveActivityFromMenuList(MenuListAdapter.Activities.INITIATE_STREET);

            // Agregar al menu la opción a cambiar de actividad (Si no existe)
            if (FindItemInMenuList(MenuListAdapter.Activities.CHANGE_ACTIVITY) == null) {
                _menuListItems.add(0, new MenuListAdapter.MenuListItem("Cambiar de actividad", R.mipmap.gear_big, MenuListAdapter.Activities.CHANGE_ACTIVITY));
            }
        } else {
            // Quitar del menu la opción de cambiar de actividad
            RemoveActivityFromMenuList(MenuListAdapter.Activities.CHANGE_ACTIVITY);

            // Agregar al menu la opción de iniciar día (Si no existe)
            if (FindItemInMenuList(MenuListAdapter.Activities.INITIATE_STREET) == null) {
                // Each start option is added only when it is absent, so calling this repeatedly
                // never duplicates them.
                _menuListItems.add(0, new MenuListAdapter.MenuListItem("Iniciar en la calle", R.mipmap.sol_big, MenuListAdapter.Activities.INITIATE_STREET));
            }

            // Agregar al menu la opción de iniciar día (Si no existe)
            if (FindItemInMenuList(MenuListAdapter.Activities.INITIATE_DAY) == null) {
                _menuListItems.add(0, new MenuListAdapter.MenuListItem("Iniciar en sucursal", R.mipmap.sol_big, MenuListAdapter.Activities.INITIATE_DAY));
            }
        }
    }

    /**
     * While an event is running, keeps one building toggle: an existing item gets its text and
     * icon updated, otherwise a blank item is appended and filled. The toggle is removed when no
     * event is running.
     */
    private void HandleBuilding() {
        if (_state.getCurrentEventData() != null) {
            // Buscar la actividad de Indoor/Outdor
            MenuListAdapter.MenuListItem item = FindItemInMenuList(MenuListAdapter.Activities.BUILDING);
            if (item == null) {
                item = new MenuListAdapter.MenuListItem("", 0, MenuListAdapter.Activities.BUILDING);
                _menuListItems.add(item);
            }

            if (_state.isInsideBuilding()) {
                item.setName("Salir de edificio");
                item.setImage(R.mipmap.building_out);
            } else {
                item.setName("Ingresar a edificio");
                item.setImage(R.mipmap.building_in);
            }
        } else {
            RemoveActivityFromMenuList(MenuListAdapter.Activities.BUILDING);
        }
    }

    /**
     * Adds the medium-state entry, and through HandleCambaceo the cambaceo entry, while an event
     * runs, and removes both otherwise; an existing entry is never added twice.
     */
    private void HandleMediumState() {
        if (_state.getCurrentEventData() != null) {
            // Agregar boton de estado intermedio (Si no existe)
            if (FindItemInMenuList(MenuListAdapter.Activities.MEDIUM_STATE) == null) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Rep. estatus intermedio", R.mipmap.mediumstate_big, MenuListAdapter.Activities.MEDIUM_STATE));
            }
        } else {
            RemoveActivityFromMenuList(MenuListAdapter.Activities.MEDIUM_STATE);
        }

        // Cambaceo
        HandleCambaceo();
    }

    /**
     * Same add-if-absent or remove rule as HandleMediumState, for the cambaceo entry.
     */
    private void HandleCambaceo() {
        if (_state.getCurrentEventData() != null) {
            // Agregar boton de cambaceo (Si no existe)
            if (FindItemInMenuList(MenuListAdapter.Activities.CAMBACEO_STATE) == null) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Cambaceo", R.mipmap.cambaceo_big, MenuListAdapter.Activities.CAMBACEO_STATE));
            }
        } else {
            RemoveActivityFromMenuList(MenuListAdapter.Activities.CAMBACEO_STATE);
        }
    }

    /**
     * Keeps a single resend entry while either pending list is non-empty and removes it once both
     * are empty.
     */
    private void HandleReSend() {
        MenuListAdapter.MenuListItem item = FindItemInMenuList(MenuListAdapter.Activities.RESEND_DATA);

        if (_state.getDataToReSend().size() > 0 || _state.getFormsToReSend().size() > 0) {
            if (item == null) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Reenviar info pendiente", R.mipmap.resend, MenuListAdapter.Activities.RESEND_DATA));
            }
        } else {
            if (item != null) {
                RemoveActivityFromMenuList(MenuListAdapter.Activities.RESEND_DATA);
            }
        }
    }

    /**
     * Applies the PDI part of InitializeMenuList incrementally: the list entry when any category
     * exists, the detail entry only when the current event code matches a stored PDI, and both
     * removed when there are no categories. The data source stays open for both queries.
     */
    private void HandleAppointments() {
        // Leer el número total de categorias en la DB
        PointOfInterestDS pdiDs = new PointOfInterestDS(this);
        pdiDs.open();
        long total = pdiDs.getTotalCategories();
        if (total > 0) {
            if (FindItemInMenuList(MenuListAdapter.Activities.LIST_APPOINTMENTS) == null) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Listado PDI", R.mipmap.contacts_list, MenuListAdapter.Activities.LIST_APPOINTMENTS));
            }

            if (_state.getCurrentEventData() != null) {
                PointOfInterestDS.PDI pdi = pdiDs.getPDIByCode(0, _state.getCurrentEventData().getCode());
                if (pdi != null) {
                    if (FindItemInMenuList(MenuListAdapter.Activities.DETAIL_APPOINTMENT) == null) {
                        _menuListItems.add(new MenuListAdapter.MenuListItem("Detalles de la cita", R.mipmap.contacts, MenuListAdapter.Activities.DETAIL_APPOINTMENT));
                    }
                } else {
                    RemoveActivityFromMenuList(MenuListAdapter.Activities.DETAIL_APPOINTMENT);
                }
            } else {
                RemoveActivityFromMenuList(MenuListAdapter.Activities.DETAIL_APPOINTMENT);
            }
        } else {
            // Quitar las opciones del menú de appointments
            RemoveActivityFromMenuList(MenuListAdapter.Activities.LIST_APPOINTMENTS);
            RemoveActivityFromMenuList(MenuListAdapter.Activities.DETAIL_APPOINTMENT);
        }
        pdiDs.close();
    }

    /**
     * Pairs the installed version with the one last announced by the server, the UPD_NUMBER and
     * UPD_NAME values that checkUpdates saves. Values never announced default to the installed
     * ones, which makes the codes equal.
     */
    private UpdateInfo getUpdateInfo() {
        String appVer = "0.0.0";
        int appCode = 0;

        try {
            appCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            appCode = 0;
        }

        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setCurrentCode(appCode);
        updateInfo.setCurrentName(appVer);
        // A code of 0 means the package lookup failed; the update side is zeroed too, so the codes
        // compare equal and no update is offered.
        if (appCode != 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int verCode = prefs.getInt("UPD_NUMBER", appCode);
            String verName = prefs.getString("UPD_NAME", appVer);

            Logger.d("UPDVER", String.format(Locale.US, "UPD VER. CURRENT: %d %s AVAILABLE: %d %s", appCode, appVer, verCode, verName));

            updateInfo.setUpdateCode(verCode);
            updateInfo.setUpdateName(verName);
        } else {
            updateInfo.setUpdateCode(0);
            updateInfo.setUpdateName("0.0.0");
        }
        return updateInfo;
    }

    /**
     * Refuses to update while any event or form waits for resend and tells the user to send first;
     * otherwise starts the download.
     */
    private void HandleUpdateButton() {
        if (_state.getDataToReSend().size() > 0 || _state.getFormsToReSend().size() > 0) {
            MessageBox("Hay una nueva versión disponible de " + getString(R.string.app_name) + " pero tiene aún información pendiente de enviar. Por favor envíela y después seleccione la opción del menú 'Actualizar " + getString(R.string.app_name) + "'");
        } else {
            updateSoftware();
        }
    }

    /**
     * Adds or removes the update entry with the same code comparison as InitializeMenuList.
     */
    private void HandleUpdate() {
        // Revisar si hay alguna actualización de MapCEL
        UpdateInfo ui = getUpdateInfo();
        if (ui.getCurrentCode() < ui.getUpdateCode()) {
            if (FindItemInMenuList(MenuListAdapter.Activities.UPDATE_SOFTWARE) == null) {
                _menuListItems.add(new MenuListAdapter.MenuListItem("Actualizar " + getString(R.string.app_name), R.mipmap.software_update, MenuListAdapter.Activities.UPDATE_SOFTWARE));
            }
        } else {
            RemoveActivityFromMenuList(MenuListAdapter.Activities.UPDATE_SOFTWARE);
        }
    }

    /**
     * Starts DownloadApp on the UPD_PATH URL saved by checkUpdates; with no saved path it only
     * logs.
     */
    private void updateSoftware() {
        // Verificar si se puede leer la url para la actualización
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String urlPath = prefs.getString("UPD_PATH", "");
        if (!TextUtils.isEmpty(urlPath)) {
            // Iniciar la descarga y actualización de MapCEL
            DownloadApp downloadApp = new DownloadApp(urlPath);
            downloadApp.execute();
        } else {
            Logger.e("UPDATE", "Cannot read update path");
        }
    }

    /**
     * Runs after a successful sync. If the installed code is above the announced one (for example
     * 142 against 140), the user is told an older version must be installed by hand. If it is
     * below, the update is offered, or refused while data is pending. Equal codes show nothing. In
     * every case the update entry is brought in line and the list redrawn.
     */
    private void handleUpdateMessage() {
        // Revisar si hay alguna actualización de MapCEL
        UpdateInfo ui = getUpdateInfo();
        if (ui.getCurrentCode() > ui.getUpdateCode()) {
            MessageBox("Hay una versión anterior disponible de " + getString(R.string.app_name) + ". Es necesario instalarla manualmente desinstalando primeramente esta versión.");
        } else if (ui.getCurrentCode() < ui.getUpdateCode()) {
            if (_state.getDataToReSend().size() > 0 || _state.getFormsToReSend().size() > 0) {
                MessageBox("Hay una nueva versión disponible de " + getString(R.string.app_name) + ": " + ui.getUpdateName() + " pero tiene aún información pendiente de enviar. Por favor envíela y después seleccione la opción del menú 'Actualizar " + getString(R.string.app_name) + "'");
            } else {
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.setCancelable(false);
                dlg.setIcon(R.mipmap.software_update);
                dlg.setTitle("Atención!");
                dlg.setMessage("Hay una nueva versión disponible de " + getString(R.string.app_name) + ": " + ui.getUpdateName() + ". Desea actualizarla en este momento? Si cancela está acción podrá actualizarla posteriormente haciendo click en la opción del menú 'Actualizar " + getString(R.string.app_name) + "'");
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateSoftware();
                    }
                });
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();

            }
        }
        HandleUpdate();

        // Redibujar el menu
        ListView lstOptions = findViewById(R.id.main_optionlist);
        lstOptions.setAdapter(_menuListAdapter);
    }

    /**
     * Called at the end of every sync outcome; it rebuilds the whole option list and the user
     * panels, because a sync can change PDIs, folios, profile, logo and update data.
     */
    private void handleSynchronized() {
        InitializeMenuList();

        setUserInfo();
    }

    /**
     * A result of 0 means DownloadApp saved the file. The install prompt opens only when the file
     * exists and matchesInstalledPackage accepts it, and a file that fails the check is deleted. A
     * missing file or a non-zero result shows the same try-again-later message.
     */
    private void updateAdquired(int result) {
        // Se invoca el intent de instalación
        if (result == 0) {
            Logger.d("UPDATE", "Download complete");
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "UPD-MAPCEL.apk");
            // exists is checked first, so a missing file skips the signature check and reaches the
            // not-found branch.
            if (file.exists() && !matchesInstalledPackage(file)) {
                Logger.e("UPDATE", "Downloaded package does not match the installed application");
                file.delete();
                MessageBox("No se ha podido realizar la actualización en este momento. Por favor intente nuevamente más tarde.");
            } else if (file.exists()) {

                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    promptInstall.setDataAndType(FileProvider.getUriForFile(this, "fenmetor.apps.mapcel.provider", file), "application/vnd.android.package-archive");
                } else {
                    promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }

                startActivity(promptInstall);
            } else {
                Logger.e("UPDATE", "File downloaded not found!");
                MessageBox("No se ha podido realizar la actualización en este momento. Por favor intente nuevamente más tarde.");
            }
        } else {
            MessageBox("No se ha podido realizar la actualización en este momento. Por favor intente nuevamente más tarde.");
        }
    }

    /**
     * Accepts the downloaded archive only when its package name equals this app's and its signing
     * signatures equal the installed ones. Arrays.equals compares position by position, so a
     * different count or order fails, and missing data or any exception returns false.
     */
    private boolean matchesInstalledPackage(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null) {
                return false;
            }
            return Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            Logger.e("UPDATE", "Cannot verify downloaded package: " + e.getMessage());
            return false;
        }
    }

    /**
     * Downloads the update package into the external downloads folder on a background thread while
     * showing a horizontal progress dialog, then hands 0 (saved) or 1 (failed) to updateAdquired
     * on the UI thread.
     */
    private class DownloadApp extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog _progressDialog;
        private String _url;

        public DownloadApp(String url) {
            _url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancellable, so the user waits until the download finishes.
            _progressDialog = new ProgressDialog(MainActivity.this);
            _progressDialog.setTitle("Obteniendo actualización");
            _progressDialog.setMessage("Espere un momento");
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setCancelable(false);
            _progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Borrar el archivo si existe
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "UPD-MAPCEL.apk");
            // Removed first, so any file present after a successful download is the new one.
            if (file.exists()) {
                file.delete();
            }

            // Descargar el archivo especificado en la variable _url
            if (download(file, _url)) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * The dialog is dismissed before updateAdquired so the install prompt or the message is
         * not hidden behind it.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            _progressDialog.dismiss();

            updateAdquired(integer);
        }

        /**
         * Posts straight to the UI thread and shows kilobytes, for example 512000 of 2048000 bytes
         * becomes 500 of 2000; integer division drops any remainder.
         */
        private void publishProgress(final int progress, final int total) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.setProgress(progress);
                    _progressDialog.setMax(total);
                }
            });
        }

        /**
         * Streams the response body into the file in 1024-byte chunks and returns true only when
         * an HTTP 200 body was fully copied and the file closed. A non-200 response reads the
         * error stream for the log; any exception is logged and gives false.
         */
        private boolean download(File file, String urlString) {
            boolean result = false;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.connect();

                int status = connection.getResponseCode();

                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    if (status == HttpURLConnection.HTTP_OK) {
                        // obtain the size of the content
                        int contentLength = connection.getContentLength();

                        // opens an input stream from the connection
                        inputStream = connection.getInputStream();

                        outputStream = new FileOutputStream(file);

                        int bytesRead = -1;
                        byte[] buffer = new byte[1024];
                        int total = 0;

                        // read returns -1 at end of stream, which ends the loop.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                            total += bytesRead;

                            // getContentLength returns -1 when the server sends no length, so
                            // progress is published only when the total is known.
                            if (contentLength > 0) {
                                publishProgress(total / 1024, contentLength / 1024);
                            }
                        }

                        outputStream.close();
                        result = true;
                    } else {
                        inputStream = connection.getErrorStream();
                        String error = HttpClient.getString("DWNLDUPD", inputStream);
                        Logger.e("DWNLDUPD", "Cannot download file. ERROR: " + error);
                    }
                } catch (Exception e) {
                    Logger.e("DWNLDUPD", "Cannot download file. EXCEPTION: " + e.getMessage());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                    Common.close(outputStream);
                }

                connection.disconnect();
            } catch (Exception e) {
                Log.e("DWNLDUPD", "Error sending request: " + e.getMessage());
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }
    }

    //region Methods

    private MenuListAdapter.MenuListItem FindItemInMenuList(int activity) {
        // Returns the first item with the given activity code, or null; the helpers keep at most
        // one item per code.
        for (MenuListAdapter.MenuListItem menuListItem : _menuListItems) {
            if (menuListItem.getActivity() == activity) {
                return menuListItem;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching item and stops; a code that is not present changes nothing.
     */
    private void RemoveActivityFromMenuList(int activity) {
        for (int i = 0; i < _menuListItems.size(); i++) {
            if (_menuListItems.get(i).getActivity() == activity) {
                _menuListItems.remove(i);
                break;
            }
        }
    }

    /**
     * Builds a Spanish confirmation text with the right singular or plural for pending events and
     * forms, for example 2 events and 1 form give "Hay 2 transacciones y 1 forma pendientes..."
     * with total 3. With nothing pending it only shows a notice. On confirmation it clears both
     * lists, deletes each pending form's pictures from the external pictures folder, saves the
     * State and refreshes the resend entry.
     */
    private void HandleDeleteState() {
        String msg = "";
        int total = 0;
        if (_state.getDataToReSend().size() == 1) {
            msg = "Hay 1 transacción";
            total = 1;
        } else if (_state.getDataToReSend().size() > 1) {
            msg = "Hay " + _state.getDataToReSend().size() + " transacciones";
            total = _state.getDataToReSend().size();
        }

        if (_state.getDataToReSend().size() > 0) {
            if (_state.getFormsToReSend().size() == 1) {
                msg = msg + " y 1 forma pendientes de enviar. ¿Está seguro de que desea eliminarlas?";
                total++;
            } else if (_state.getFormsToReSend().size() > 1) {
                msg = msg + " y " + (_state.getFormsToReSend().size()) + " formas pendientes de enviar. ¿Está seguro de que desea eliminarlas?";
                total = total + _state.getFormsToReSend().size();
            } else if (total == 1) {
                // Events only: a total of 1 gets the singular question, more than one the plural.
                msg = msg + ". ¿Está seguro de que desea eliminarla?";
            } else {
                msg = msg + ". ¿Está seguro de que desea eliminarlas?";
            }
        } else {
            // Forms only: msg is still empty here, so the sentence starts from the beginning.
            if (_state.getFormsToReSend().size() == 1) {
                msg = msg + "Hay 1 forma pendiente de enviar. ¿Está seguro de que desea eliminarla?";
                total++;
            } else if (_state.getFormsToReSend().size() > 1) {
                msg = msg + "Hay " + (_state.getFormsToReSend().size()) + " formas pendientes de enviar. ¿Está seguro de que desea eliminarlas?";
                total = total + _state.getFormsToReSend().size();
            }
        }

        if (total == 0) {
            MessageBox("No hay transacciones ni formas pendientes por enviar.");
        } else {
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setCancelable(false);
            dlg.setMessage(msg);

            dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Se resetea el State
                    Logger.w("MAIN", "Reseting state");
                    // Events are cleared first; the picture files below belong only to pending
                    // forms.
                    _state.getDataToReSend().clear();

                    // Eliminar las imagenes de la forma
                    for (FormHolder form : _state.getFormsToReSend()) {
                        for (FormHolder.PictureData pictures : form.getPictures()) {
                            for (String name : pictures.getImages()) {
                                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                // Picture names are stored without an extension and .jpg is
                                // appended, the same naming InitializeState and HandleDeletePics
                                // rely on.
                                File file = new File(dir, name + ".jpg");
                                file.delete();
                            }
                        }
                    }

                    // Limpiar la lista de formas
                    _state.getFormsToReSend().clear();

                    // Guardar el state
                    _state.Save(MainActivity.this.getApplicationContext());

                    // Reinicia la información del resend
                    HandleReSend();

                    // Redibuja el listado de menú
                    ListView lstOptions = findViewById(R.id.main_optionlist);
                    lstOptions.setAdapter(_menuListAdapter);
                }
            });

            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * After confirmation, collects the full paths of every picture named by pending forms, deletes
     * every .jpg in the pictures folder whose path is not among them, and reports how many were
     * removed.
     */
    private void HandleDeletePics() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.setMessage("¿Está seguro de que desea eliminar las fotografías que no se están usando?");
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Only the keys are looked up; the 0 values carry nothing.
                Map<String, Integer> found = new HashMap<>();

                // Obtener la lista de pictures que están en uso
                for (FormHolder formHolder : _state.getFormsToReSend()) {
                    for (FormHolder.PictureData picData : formHolder.getPictures()) {
                        for (String name : picData.getImages()) {
                            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            File file = new File(dir, name + ".jpg");
                            // Keys are built from the same folder as the listing below, so getPath
                            // gives equal strings for the same file.
                            found.put(file.getPath(), 0);
                        }
                    }
                }
                int total = 0;

                // Recorrer las fotografías y borrar las que no han sido encontradas
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir.exists()) {
                    File[] pictures = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    });
                    // A picture is deleted only when its path is not in the in-use set, so files
                    // named by any pending form are kept.
                    for (File f : pictures) {
                        if (!found.containsKey(f.getPath())) {
                            f.delete();
                            total++;
                        }
                    }
                }
                String msg;
                // Singular message for exactly one, plural otherwise, including zero.
                if (total == 1) {
                    msg = "1 fotografía fue eliminada.";
                } else {
                    msg = total + " fotografías fueron eliminadas.";
                }
                MessageBox(msg);
            }
        });
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Non-cancellable notice with a single OK button, used for every simple message on this
     * screen.
     */
    private void MessageBox(String message) {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.setMessage(message);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Created once per initialize and reused by every sync. Spinner style shows no bar, so the
     * progress values SynchronizeData sets are not drawn; only the step text it puts in the
     * message changes.
     */
    private void CreateSyncDataProgress() {
        _syncDataProgress = new ProgressDialog(this);
        _syncDataProgress.setMessage("Espere unos momentos.");
        _syncDataProgress.setTitle("Sincronizando sus datos...");
        _syncDataProgress.setIndeterminate(false);
        _syncDataProgress.setMax(100);
        _syncDataProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _syncDataProgress.setCancelable(false);
        _syncDataProgress.setCanceledOnTouchOutside(false);
    }

    private static Object Deserialize(byte[] bytes) {
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = inputStream.readObject();
            inputStream.close();
            return obj;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }

    /**
     * Background sync with the server. doInBackground reads the server base and token from
     * preferences, then runs thirteen steps in a fixed order that share one Status holding step
     * number, task text, progress and the error code; the first error ends the run. onPostExecute,
     * on the UI thread, shows messages for the result, records the sync time only on success, and
     * always rebuilds the menu.
     */
    private class SynchronizeData extends AsyncTask<Void, SynchronizeData.Status, SynchronizeData.Result> {
        /**
         * Activity used to build dialogs; as an inner class the task also calls the activity's
         * methods and fields directly.
         */
        private final MainActivity _parent;
        /**
         * _server and _token are set at the start of doInBackground and used in every step URL.
         */
        private String _server;
        private String _token;

        public SynchronizeData(MainActivity parent) {
            _parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _syncDataProgress.show();
        }

        @Override
        protected void onProgressUpdate(Status... values) {
            super.onProgressUpdate(values);

            // Shows step/total and task, for example "3/13 Actualizando sucursales"; only the
            // first value passed is used.
            _syncDataProgress.setMessage(values[0].getStep() + "/" + values[0].getTotal() + " " + values[0].getTask());
            _syncDataProgress.setProgress(values[0].getProgress());
        }

        @Override
        protected void onPostExecute(Result result) {
            // Dismissed first so the dialogs below are not drawn under it.
            _syncDataProgress.dismiss();

            // Verificar que si el equipo no está dado e alta notificarlo.
            if (result.getResult() == Status.IMEI_INVALID) {
                // Device not registered: the dialog only informs, the app stays open, and no sync
                // time is recorded, so the next start tries to sync again.
                AlertDialog dlg = new AlertDialog.Builder(_parent).create();
                dlg.setCancelable(false);
                dlg.setMessage("Su equipo no está dado de alta en el Portal de " + getString(R.string.app_name) + ". Por favor solicite el alta a quien le instaló la aplicación.");
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            } else if (result.getResult() == Status.IMEI_CANCELLED) {
                // Inactive licence: same handling as an unregistered device, with a different
                // message.
                AlertDialog dlg = new AlertDialog.Builder(_parent).create();
                dlg.setCancelable(false);
                dlg.setMessage("Su licencia está inactiva. Verifique con su distribuidor y sincronice nuevamente.");
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            } else if (result.getResult() == Status.ERROR) {

                // Se verifica que se puedan leer las configuraciones mínimas para el funcionamiento de la app
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // After a failed sync the app keeps running only when earlier syncs left
                // Status.xml, Sucursales.xml, a non-empty FORMS folder and DependencyRules.xml;
                // otherwise the dialog finishes the activity.
                File file01 = new File(cw.getFilesDir(), "Status.xml");
                File file02 = new File(cw.getFilesDir(), "Sucursales.xml");
                File dirForm = cw.getDir("FORMS", Context.MODE_PRIVATE);
                File file03 = new File(cw.getFilesDir(), "DependencyRules.xml");


                if (file01.exists() && file02.exists() && dirForm.exists() && dirForm.list().length != 0 && file03.exists()) {
                    MessageBox("Sus datos no pudieron ser sincronizados. Si lo desea puede hacerlo más adelante seleccionando la opción desde el menú del programa.");
                } else {
                    AlertDialog dlg = new AlertDialog.Builder(_parent).create();
                    dlg.setCancelable(false);
                    dlg.setMessage("Sus datos no pudieron ser sincronizados. No podrá utilizar el programa hasta que se sincronicen al menos una vez. El programa se cerrará a continuación. Por favor intente iniciar el programa más adelante.");
                    dlg.setButton(DialogInterface.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dlg.show();
                }
            } else {
                // Success still checks that Status.xml holds a non-empty Transaccion list; a
                // failed check only warns, and the sync time is recorded anyway.
                if (!validateStatus()) {
                    MessageBox("El listado de Estatus no se ha descargado correctamente. Por favor vuelva a sincronizar sus datos seleccionando la opción desde el menú del programa. Si el problema persiste por favor repórtelo a su administrador.");
                }
                // Crear la carpeta de fotografías si es necesario
                File dirPictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (!dirPictures.exists()) {
                    dirPictures.mkdirs();
                }


                // Leer el tiempo actual y guardarlo en el estado como tiempo de la última sincronización.
                _state.setLastSyncTime(System.currentTimeMillis());
                // Recording the time makes initialize skip the automatic sync for the rest of the
                // day.
                _state.Save(getApplicationContext());


                // The count comes from UpdateFormData's record count; 0 shows no message.
                if (result.getTotalUpdated() == 1) {
                    MessageBox("Se actualizó los datos de " + result.getTotalUpdated() + " forma.");
                }
                if (result.getTotalUpdated() > 1) {
                    MessageBox("Se actualizaron los datos de " + result.getTotalUpdated() + " formas.");
                }

                // Verificar si hay actualizaciones
                handleUpdateMessage();
            }

            // Runs for every result, including the error path whose dialog finishes the activity.
            handleSynchronized();
        }

        /**
         * Steps report problems by setting the Status error instead of throwing. ValidateIMEI's
         * specific codes (invalid or cancelled) are returned as they are; a failure in any later
         * step is returned as ERROR.
         */
        @Override
        protected Result doInBackground(Void... voids) {

            // Leer las preferencias
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Falls back to a built-in server address when the key was never written.
            _server = sp.getString("USER_SERVER_AUX1", "https://ws.example/MapCELWS");
            _token = sp.getString("LOGIN_TOKEN", "");

            // Inicializar el status
            Status status = new Status();
            // Thirteen steps follow, each setting its own step number from 1 to 13 in call order.
            status.setTotal(13);

            // Validar el IMEI
            ValidateIMEI(status);
            // An unreachable server, an invalid device or a cancelled device stops the run here
            // with that code.
            if (status.getError() != 0) {
                return new Result(status.getError());
            }

            // Actualizar Preferencias
            UpdatePreferences(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar Sucursales
            UpdateSucursales(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar Estatus
            UpdateStatus(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar Formas
            UpdateForms(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar las reglas de dependencia
            UpdateDependecyRules(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar PDIs
            updatePdis(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar External Data Form
            UpdateFormData(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar Perfíl de usuario
            UpdateUserProfile(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Actualizar Folios de la precaptura
            UpdatePrecapturedForms(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Revisar si hay actualizaciones de la aplicación
            checkUpdates(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Informar al servidor que ya se actualizó el equipo.
            UpdateSynnc(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Obtener el logo de la empresa de existir
            updateEmpresaLogo(status);
            if (status.getError() != 0) {
                // Si hubo un error grave se regresa el error
                return new Result(Status.ERROR);
            }

            // Only the forms-updated count is set by the steps; the two category counters keep
            // their Status default of 0.
            return new Result(Status.SUCCESS, status.getFormsUpdated(), status.getCatFilesUpdated(), status.getCatFileAction());
        }

        /**
         * Step 12: tells the server the device finished syncing. Only a JSON reply whose code is
         * 200 counts as success; any other code, a body that fails to parse or no reply sets
         * ERROR.
         */
        private void UpdateSynnc(Status status) {
            status.setStep(12);
            status.setTask("ACtualizando sincronización");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("UPDSYNC", String.format("%s/api/v2.0/devices/%s/updatesync", _server, _token));
            if (data != null) {
                try {
                    JSONObject res = new JSONObject(data);

                    int resCode = res.getInt("code");
                    if (resCode == 200) {
                        // Ok do nothing
                    } else {
                        String message = res.getString("message");
                        Logger.e("UPDSYNC", String.format(Locale.US, "Error updating sync. CODE: %d MESSAGE: %s", resCode, message));
                        status.setError(Status.ERROR);
                    }
                } catch (Exception e) {
                    Logger.e("UPDSYNC", "Error trying to parse update sync json. Error: " + e.getMessage());
                    status.setError(Status.ERROR);
                }
            } else {
                Logger.e("UPDSYNC", "NULL RESPONSE FROM UPDATE SYNC");
                status.setError(Status.ERROR);
            }
            status.setProgress(100);
            publishProgress(status);
        }

        /**
         * Step 11: fetches the version announcement and, when its code is 200, saves number, name,
         * download path and message in preferences for getUpdateInfo and updateSoftware.
         */
        private void checkUpdates(Status status) {
            status.setStep(11);
            status.setTask("Comprobando actualizaciones.");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("VERSIONS", String.format("%s/api/v2.0/devices/%s/version/1", _server, _token));
            Log.d("TEST", "UPD: " + data);
            if (data != null) {
                try {
                    JSONObject res = new JSONObject(data);

                    int resCode = res.getInt("code");

                    if (resCode == 200) {
                        // Guardar esta información para futuras referencias
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        // A missing or wrongly typed field throws before apply, so a partial reply
                        // changes no preference and is handled as an error.
                        editor.putInt("UPD_NUMBER", res.getInt("number"));
                        editor.putString("UPD_NAME", res.getString("name"));
                        editor.putString("UPD_PATH", res.getString("path"));
                        editor.putString("UPD_MESSAGE", res.getString("message"));
                        editor.apply();
                    } else {
                        String message = res.getString("message");
                        Logger.e("GETVER", String.format(Locale.US, "Error getting version. CODE: %d MESSAGE: %s", resCode, message));
                        status.setError(Status.ERROR);
                    }
                } catch (Exception e) {
                    Logger.e("GETVER", "Error trying to parse version json. Error: " + e.getMessage());
                    status.setError(Status.ERROR);
                }
            } else {
                Logger.AppendLog("NULL RESPONSE FROM GET VERSION");
                status.setError(Status.ERROR);
            }

            status.setProgress(100);
            publishProgress(status);
        }

        /**
         * Step 10: brings local active folios in line with the server's ordered id list. The reply
         * is a comma-separated list of ids. Unknown ids are downloaded as XML and inserted, known
         * ones are marked validated, and local active folios missing from the list are passed to
         * deleteIfNotSent. If anything was added, removed or reordered, the stored order is
         * rewritten as 1..n following the server list and the proximity-sort settings are reset.
         */
        private void UpdatePrecapturedForms(Status status) {
            status.setStep(10);
            status.setTask("Actualizando precaptura");
            status.setProgress(0);
            publishProgress(status);

            PrecaptureDS precapDs = new PrecaptureDS(MainActivity.this);
            precapDs.open();
            // Only active folios take part, so inactive ones are neither matched nor removed by
            // this step.
            ArrayList<PrecaptureDS.Folio> folios = precapDs.getActiveFolios();
            precapDs.close();

            boolean updateNeeded = false;

            ArrayList<Boolean> validated = new ArrayList<>();
            // Maps folio id to its index in folios and validated, for quick lookups while walking
            // the server list.
            LongSparseArray<Integer> sparseArray = new LongSparseArray<>();
            for (int i = 0; i < folios.size(); i++) {
                sparseArray.put(folios.get(i).getId(), i);
                validated.add(false);
            }

            // Se hace la llamada al API
            String data = HttpClient.get("PRECAP", String.format("%s/api/v1.0/devices/%s/folios", _server, _token));
            if (data != null) {
                Log.i("TEST", "PRECAPTURE RAW: " + data);

                // Crear un dataSet para los folios actuales
                ArrayList<PrecaptureDS.Folio> currentFolios = new ArrayList<>();

                // Se parsea la lista de folios propios
                if (data.length() > 0) {
                    // An empty reply means the server lists no folios; the parse block is skipped
                    // and every local active folio reaches the removal loop.
                    String[] ids = data.split(",");

                    // Preparar el SaxParser
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);

                    long id = 0;


                    try {
                        // Preparar el parser
                        SAXParser saxParser = factory.newSAXParser();

                        // Abrir la DB de las precapturas
                        precapDs.open();

                        // Inicializar el orden de cada folio obtenido
                        int index = 0;

                        // Recorrer la lista de los ids
                        for (String strId : ids) {
                            index++;
                            // parseLong throws on a non-numeric token, and the catch turns that
                            // into ERROR, logging the last id read.
                            id = Long.parseLong(strId);

                            // Verificar si el elemento no ha sido descargado con anterioridad
                            PrecaptureDS.Folio folio;
                            // An id not in the map is new to this device and is downloaded; a
                            // known id only has its position checked.
                            if (!sparseArray.containsKey(id)) {
                                Log.i("TEST", "Downloading precapture: " + id);

                                // Obtener los datos del folio
                                data = HttpClient.get("PRECAP", String.format(Locale.US, "%s/api/v1.0/devices/%s/folios/%d", _server, _token, id));
                                // data is reused for the single-folio reply; a null reply returns
                                // at once, and the finally still closes the store.
                                if (data == null) {
                                    status.setError(Status.ERROR);
                                    return;
                                } else {
                                    InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                                    XMLPrecaptureHandler handler = new XMLPrecaptureHandler();
                                    saxParser.parse(inputStream, handler);
                                    folio = handler.getFolio();

                                    Log.d("TEST", "SAVING...");
                                    // Guarda el nuevo registro en la DB
                                    precapDs.insert(folio);
                                    Log.d("TEST", "SAVED");

                                    // Se agrega el Id del folio guardado para evitar volverlo a guardar
                                    sparseArray.put(id, folios.size());

                                    // Un folio nuevo obliga a reordenar
                                    updateNeeded = true;
                                }
                            } else {
                                // Se marca como ya usado
                                int pos = sparseArray.get(id);
                                // validated shares its indexes with folios, so marking here keeps
                                // that folio out of the removal loop.
                                validated.set(pos, true);

                                folio = folios.get(pos);

                                // Se cambia el orden de acuerdo con el orden del servidor.
                                if (folio.getOrder() != index) {
                                    // The 1-based index is the server position; any difference
                                    // from the stored order forces the rewrite below.
                                    updateNeeded = true;
                                }
                            }

                            // Se agrega el folio a la lista de actualización
                            currentFolios.add(folio);

                            // Se anuncia el progreso
                            status.setProgress(100 * index / ids.length);
                            // Progress is computed just above from the 1-based index, for example
                            // the third of four ids gives 100*3/4 = 75.
                            publishProgress(status);
                        }
                    } catch (Exception e) {
                        status.setError(Status.ERROR);
                        Logger.e("UPD PRECAP", String.format(Locale.US, "Cannot read precapture XML. ID: %d ERROR: %s", id, e.toString()));
                        return;
                    } finally {
                        // Closes the store on every exit, including the early returns inside the
                        // try.
                        precapDs.close();
                    }
                }

                // Borrar los registros que ya no están en esta lista
                precapDs.open();
                // Runs even when the server list was empty; each unvalidated id is handed to
                // deleteIfNotSent.
                for (int i = 0; i < folios.size(); i++) {
                    if (!validated.get(i)) {
                        // Se borra el registro
                        Log.w("TEST", "Deleting precapture: " + folios.get(i).getId());
                        precapDs.deleteIfNotSent(folios.get(i).getId());

                        updateNeeded = true;
                    }
                }

                // Verificar si se cambió el orden de los folios
                if (updateNeeded) {
                    Log.d("TEST", "Changing folios order");

                    // Resetear las preferencias de proximidad para generar
                    // una nueva lista con el orden correcto.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = sp.edit();
                    // The sorted flag becomes false and the saved sort position 0, resetting the
                    // stored proximity-sort data.
                    edit.putBoolean("FOLIOS_SORTED", false);
                    edit.putFloat("FOLIOS_SORT_LAT", 0);
                    edit.putFloat("FOLIOS_SORT_LON", 0);
                    edit.apply();

                    // Se cambia el orden
                    for (int i = 0; i < currentFolios.size(); i++) {
                        // The order is the 1-based position in the server list, so the first id
                        // gets 1.
                        precapDs.setFolioOrder(currentFolios.get(i).getId(), i + 1);
                    }
                }
                precapDs.close();
            } else {
                Log.w("TEST", "Precapture RAW is NULL");
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 9: saves the profile reply as Profile.json, the file readProfile parses; a write
         * failure sets ERROR through SaveXML.
         */
        private void UpdateUserProfile(Status status) {
            status.setStep(9);
            status.setTask("Actualizando profile");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Profile", String.format("%s/api/v1.0/devices/%s/profile", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                status.setProgress(80);
                publishProgress(status);
                SaveXML(status, "Profile", "Profile.json", inputStream);

                status.setProgress(100);
                publishProgress(status);
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 7: fetches the compressed PDI reply, parses categories with their ordered PDI
         * references and all PDIs with contacts and phones into memory, then resets the PDI store
         * and inserts everything. Because parsing finishes before the reset, a reply that fails to
         * parse leaves the old data in place. A selected category that is no longer present is
         * reset to 0.
         */
        private void updatePdis(Status status) {
            status.setStep(7);
            status.setTask("Actualizando Categorías PDI");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.getCompressed("PDIS", String.format("%s/api/v3.0/devices/%s/pdis", _server, _token));
            if (data != null) {
                // Parsear la respuesta JSON
                try {
                    JSONObject jsonRes = new JSONObject(data);

                    int response = jsonRes.getInt("response");
                    Log.d("TEST", String.format("RESPONSE: CODE: %d", response));
                    // 500 sets ERROR; a value that is neither 500 nor 200 leaves the store
                    // untouched without setting an error.
                    if (response == 500) {
                        Logger.AppendLog("DOWNLOAD PDIs FAILED.");
                        status.setError(Status.ERROR);
                    } else if (response == 200) {
                        ArrayList<PointOfInterestDS.Category> categories = new ArrayList<>();
                        ArrayList<PointOfInterestDS.PDI> pdis = new ArrayList<>();

                        // Se leen las categorías
                        JSONArray jsonCategories = jsonRes.getJSONArray("categories");
                        for (int i = 0; i < jsonCategories.length(); i++) {
                            JSONObject jsonCat = jsonCategories.getJSONObject(i);

                            PointOfInterestDS.Category cat = new PointOfInterestDS.Category();

                            cat.setId(jsonCat.getInt("id"));
                            cat.setName(jsonCat.isNull("name") ? "" : jsonCat.getString("name"));
                            cat.setCode(jsonCat.isNull("code") ? "" : jsonCat.getString("code"));

                            // Se leen los PDI_UN
                            JSONArray jsonPdiUns = jsonCat.getJSONArray("pdis");
                            for (int j = 0; j < jsonPdiUns.length(); j++) {
                                JSONObject jsonPdiUn = jsonPdiUns.getJSONObject(j);

                                PointOfInterestDS.PDIOrder pdiOrder = new PointOfInterestDS.PDIOrder();

                                pdiOrder.setId(jsonPdiUn.getInt("i"));
                                pdiOrder.setIndex(jsonPdiUn.getInt("o"));

                                cat.getPdis().add(pdiOrder);
                            }

                            categories.add(cat);
                        }

                        // Se leen todos los PDIs
                        JSONArray jsonPDIs = jsonRes.getJSONArray("pdIs");
                        // The key is spelled "pdIs" in mixed case, and JSON keys are
                        // case-sensitive.
                        for (int i = 0; i < jsonPDIs.length(); i++) {
                            JSONObject jsonPDI = jsonPDIs.getJSONObject(i);

                            PointOfInterestDS.PDI pdi = new PointOfInterestDS.PDI();

                            pdi.setId(jsonPDI.getInt("id"));
                            pdi.setCode(jsonPDI.isNull("cve") ? "" : jsonPDI.getString("cve"));
                            // name is read without an isNull guard, so a missing name throws and
                            // fails the whole step.
                            pdi.setName(jsonPDI.getString("name"));
                            pdi.setEmail(jsonPDI.isNull("email") ? "" : jsonPDI.getString("email"));
                            pdi.setURL(jsonPDI.isNull("url") ? "" : jsonPDI.getString("url"));
                            pdi.setLastTrans(jsonPDI.isNull("ltrans") ? 0 : jsonPDI.getInt("ltrans"));
                            pdi.setLastQuantity(jsonPDI.isNull("lqty") ? 0.0 : jsonPDI.getDouble("lqty"));
                            pdi.setLastTotal(jsonPDI.isNull("ltot") ? 0.0 : jsonPDI.getDouble("ltot"));
                            pdi.setSaldo(jsonPDI.isNull("saldo") ? 0.0 : jsonPDI.getDouble("saldo"));
                            pdi.setLatitude(jsonPDI.isNull("lat") ? 0.0 : jsonPDI.getDouble("lat"));
                            pdi.setLongitude(jsonPDI.isNull("lon") ? 0.0 : jsonPDI.getDouble("lon"));
                            pdi.setCalle(jsonPDI.isNull("st") ? "" : jsonPDI.getString("st"));
                            pdi.setNumero(jsonPDI.isNull("nbr") ? "" : jsonPDI.getString("nbr"));
                            pdi.setInterior(jsonPDI.isNull("int") ? "" : jsonPDI.getString("int"));
                            pdi.setCruce1(jsonPDI.isNull("c1") ? "" : jsonPDI.getString("c1"));
                            pdi.setCruce2(jsonPDI.isNull("c2") ? "" : jsonPDI.getString("c2"));
                            pdi.setColonia(jsonPDI.isNull("col") ? "" : jsonPDI.getString("col"));
                            pdi.setCp(jsonPDI.isNull("cp") ? "" : jsonPDI.getString("cp"));
                            pdi.setLocalidad(jsonPDI.isNull("loc") ? "" : jsonPDI.getString("loc"));
                            pdi.setMunicipio(jsonPDI.isNull("mpio") ? "" : jsonPDI.getString("mpio"));
                            pdi.setEstado(jsonPDI.isNull("edo") ? "" : jsonPDI.getString("edo"));
                            pdi.setLocalidadCode(jsonPDI.isNull("lcod") ? "" : jsonPDI.getString("lcod"));
                            pdi.setAddressComments(jsonPDI.isNull("acom") ? "" : jsonPDI.getString("acom"));
                            pdi.setDirExactitud(jsonPDI.isNull("de") ? 0 : jsonPDI.getInt("de"));
                            pdi.setComments(jsonPDI.isNull("com") ? "" : jsonPDI.getString("com"));
                            pdi.setA1(jsonPDI.isNull("a1") ? "" : jsonPDI.getString("a1"));
                            pdi.setA2(jsonPDI.isNull("a2") ? "" : jsonPDI.getString("a2"));
                            pdi.setA3(jsonPDI.isNull("a3") ? "" : jsonPDI.getString("a3"));
                            pdi.setA4(jsonPDI.isNull("a4") ? "" : jsonPDI.getString("a4"));
                            pdi.setA5(jsonPDI.isNull("a5") ? "" : jsonPDI.getString("a5"));
                            pdi.setAreaInteres(jsonPDI.isNull("aint") ? "" : jsonPDI.getString("aint"));
                            pdi.setReferido(jsonPDI.isNull("ref") ? "" : jsonPDI.getString("ref"));
                            pdi.setProspOtrs(jsonPDI.isNull("pOtr") ? "" : jsonPDI.getString("pOtr"));
                            pdi.setDescription(jsonPDI.isNull("desc") ? "" : jsonPDI.getString("desc"));
                            pdi.setAsignado(jsonPDI.isNull("asig") ? "" : jsonPDI.getString("asig"));
                            pdi.setEmailSuperv(jsonPDI.isNull("emails") ? "" : jsonPDI.getString("emails"));
                            pdi.setVisDistMax(jsonPDI.isNull("dismax") ? 0 : jsonPDI.getInt("dismax"));
                            pdi.setVisPermProm(jsonPDI.isNull("permprom") ? 0 : jsonPDI.getInt("permprom"));
                            pdi.setStatusDate(jsonPDI.isNull("stdate") ? "" : jsonPDI.getString("stdate"));
                            pdi.setLastVisited(jsonPDI.isNull("lvis") ? "" : jsonPDI.getString("lvis"));
                            pdi.setF1(jsonPDI.isNull("f1") ? "" : jsonPDI.getString("f1"));
                            pdi.setF2(jsonPDI.isNull("f2") ? "" : jsonPDI.getString("f2"));
                            pdi.setF3(jsonPDI.isNull("f3") ? "" : jsonPDI.getString("f3"));
                            pdi.setF4(jsonPDI.isNull("f4") ? "" : jsonPDI.getString("f4"));
                            pdi.setVtsTerrId(jsonPDI.isNull("terr") ? "" : jsonPDI.getString("terr"));
                            pdi.setVtsPorcProbVta(jsonPDI.isNull("porvta") ? 0.0 : jsonPDI.getDouble("porvta"));
                            pdi.setVtaAcumAnual(jsonPDI.isNull("acumanual") ? 0.0 : jsonPDI.getDouble("acumanual"));
                            pdi.setVtaAcumMultiAnual(jsonPDI.isNull("acummulti") ? 0.0 : jsonPDI.getDouble("acummulti"));
                            pdi.setStatus(jsonPDI.isNull("stat") ? "" : jsonPDI.getString("stat"));

                            // Obtener los contactos
                            JSONArray jsonContacts = jsonPDI.getJSONArray("contacts");
                            // contacts, and tels inside each contact, must be present arrays;
                            // getJSONArray throws otherwise.
                            for (int j = 0; j < jsonContacts.length(); j++) {
                                JSONObject jsonContact = jsonContacts.getJSONObject(j);

                                PointOfInterestDS.Contact contact = new PointOfInterestDS.Contact();

                                contact.setId(jsonContact.getInt("id"));
                                contact.setName(jsonContact.isNull("name") ? "" : jsonContact.getString("name"));
                                contact.setPosition(jsonContact.isNull("pos") ? "" : jsonContact.getString("pos"));
                                contact.setAsistName(jsonContact.isNull("aname") ? "" : jsonContact.getString("aname"));
                                contact.setAsisMsg(jsonContact.isNull("amsg") ? "" : jsonContact.getString("amsg"));
                                contact.setDepartment(jsonContact.isNull("dep") ? "" : jsonContact.getString("dep"));
                                contact.setSupervisor(jsonContact.isNull("sup") ? "" : jsonContact.getString("sup"));
                                contact.setComments(jsonContact.isNull("com") ? "" : jsonContact.getString("com"));
                                contact.setEmail(jsonContact.isNull("email") ? "" : jsonContact.getString("email"));

                                // Obtener los teléfonos
                                JSONArray jsonTelephones = jsonContact.getJSONArray("tels");
                                for (int k = 0; k < jsonTelephones.length(); k++) {
                                    JSONObject jsonTelephone = jsonTelephones.getJSONObject(k);
                                    PointOfInterestDS.Phone phone = new PointOfInterestDS.Phone();

                                    phone.setId(jsonTelephone.getInt("id"));
                                    phone.setType(jsonTelephone.isNull("t") ? "" : jsonTelephone.getString("t"));
                                    phone.setLada(jsonTelephone.isNull("l") ? "" : jsonTelephone.getString("l"));
                                    phone.setNumber(jsonTelephone.isNull("n") ? "" : jsonTelephone.getString("n"));

                                    contact.getPhones().add(phone);
                                }
                                pdi.getContacts().add(contact);
                            }

                            pdis.add(pdi);
                        }

                        // Se Obtiene la categoría que actualmente está leída.
                        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The current category is read before the reset so it can be checked
                        // against the new list.
                        int currentCategory = sp1.getInt("CATPDI_CURRENT_CATEGORY", 0);

                        PointOfInterestDS pdiDs = new PointOfInterestDS(MainActivity.this);
                        pdiDs.open();
                        // Existing categories and PDIs are cleared before the new set is inserted.
                        pdiDs.reset();

                        boolean categoryFound = false;
                        for (PointOfInterestDS.Category category : categories) {
                            pdiDs.insert(category);
                            if (category.getId() == currentCategory) {
                                categoryFound = true;
                            }
                        }

                        for (PointOfInterestDS.PDI pdi : pdis) {
                            pdiDs.insert(pdi);
                        }

                        pdiDs.purgeProcessed();

                        pdiDs.close();

                        // Only a category that disappeared is reset; a category that still exists
                        // stays selected.
                        if (!categoryFound) {
                            // Como la categoría actual ya no existe, se borra.
                            SharedPreferences.Editor editor = sp1.edit();
                            editor.putInt("CATPDI_CURRENT_CATEGORY", 0);
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    Logger.e("DOWNLOAD CAT", "Error trying to parse pdis Json. Error: " + e.getMessage());
                    status.setError(Status.ERROR);
                }
            } else {
                Logger.AppendLog("NULL RESPONSE FROM DOWNLOAD PDIS: ");
                status.setError(Status.ERROR);
            }
            status.setProgress(100);
            publishProgress(status);
        }

        /**
         * Step 1: asks the server for the device status. On response 200, available false sets
         * IMEI_INVALID, otherwise active false sets IMEI_CANCELLED, and both flags are saved to
         * preferences in either case. Response 500, a parse failure or no reply sets ERROR.
         */
        private void ValidateIMEI(Status status) {
            status.setStep(1);
            status.setTask("Validando IMEI");
            status.setProgress(0);
            publishProgress(status);

            String data = HttpClient.get("IMEI STAT", String.format("%s/api/v1.0/devices/%s/status", _server, _token));
            if (data != null) {
                try {
                    JSONObject jsonRes = new JSONObject(data);

                    // All three fields are read before the response is checked, so a reply missing
                    // either boolean fails as a parse error even when the response is 500.
                    int response = jsonRes.getInt("response");
                    boolean available = jsonRes.getBoolean("available");
                    boolean active = jsonRes.getBoolean("active");

                    Log.d("TEST", String.format("RESPONSE: CODE: %d", response));
                    if (response == 500) {
                        Logger.AppendLog("IMEI VALIDATION FAILED. CODE: " + data);
                        // No se pudo actualizar la información. Esto puede ser parte de que no conecta a internet por el momento.
                        // Se regresa esta bandera para mostrar un mensaje apropiado al usuario.
                        status.setError(Status.ERROR);
                    } else if (response == 200) {
                        if (!available) {
                            Logger.AppendLog("IMEI NOT VALID. CODE: " + data);
                            // IMEI no valido para el servicio
                            status.setError(Status.IMEI_INVALID);
                        } else if (!active) {
                            Logger.AppendLog("IMEI CANCELLED. CODE: " + data);
                            // IMEI cancelado para el servicio
                            status.setError(Status.IMEI_CANCELLED);
                        }

                        // Guardar los parámetros de salida que muestran el uptodate del equipo.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // Saved even when the device is invalid or cancelled, so the stored flags
                        // always reflect the last 200 reply.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("EQ_STATUS_AVAILABLE", available);
                        editor.putBoolean("EQ_STATUS_ACTIVE", active);
                        editor.apply();
                    }
                } catch (Exception e) {
                    Logger.e("IMEI STAT", "Error trying to parse Imei Status Json. Error: " + e.getMessage());
                    status.setError(Status.ERROR);
                }
            } else {
                // No se pudo actualizar la información. Esto puede ser parte de que no conecta a internet por el momento.
                // Se regresa esta bandera para mostrar un mensaje apropiado al usuario.
                Logger.AppendLog("NULL RESPONSE FROM VALIDATING IMEI: ");
                status.setError(Status.ERROR);
            }
            status.setProgress(100);
            publishProgress(status);
        }

        /**
         * Step 5: brings the local form files in line with the server list. Saved forms are first
         * marked unused. A server entry whose id and version already exist is marked used; any
         * other is downloaded as "<id>-<version>.xml" into the private FORMS folder and recorded
         * as used. Entries still unused afterwards lose their file and their record, and the list
         * is saved.
         */
        private void UpdateForms(Status status) {
            status.setStep(5);
            status.setTask("Actualizando formas");
            status.setProgress(0);
            publishProgress(status);

            // Leer el listado de formas ya instaladas
            SavedForms current = SavedForms.Load(getApplicationContext());
            // Todas las formas se marcan como no usadas
            current.ResetUsed();

            // Crear un HASH para buscar rápidamente la forma en el listado
            Map<Integer, Integer> formsMap = new HashMap<>();
            // Id-to-index map over the saved list; it is updated when a form is added, so an id
            // repeated in the reply is not downloaded twice.
            for (int i = 0; i < current.getForms().size(); i++) {
                formsMap.put(current.getForms().get(i).getId(), i);
            }

            // Preparar el directorio para las formas
            Context context = getApplicationContext();
            ContextWrapper cw = new ContextWrapper(context);
            File dirFolder = cw.getDir("FORMS", Context.MODE_PRIVATE);

            // Se crea el directorio en el caso que aún no exista
            if (!dirFolder.exists()) {
                dirFolder.mkdir();
            }

            // Se hace la llamada al API
            String data = HttpClient.get("FORMS", String.format("%s/api/v1.0/devices/%s/forms", _server, _token));
            if (data != null) {
                // An empty body is an error and returns before the sweep, so no local form is
                // removed.
                if (data.length() == 0) {
                    Logger.AppendLog("EMPTY SERVER FORM RESPONSE: " + data);
                    status.setError(Status.ERROR);
                } else {
                    Log.i("TEST", "FORMS RAW: " + data);

                    // Se procesa la lista de formas para determinar cuales se deben actualizar
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);

                            int id = jsonObj.getInt("id");
                            String version = jsonObj.getString("ver");
                            boolean updateForm = true;

                            // Verificar si esta lista de formas ya existe y es de la misma versión
                            if (formsMap.containsKey(id)) {
                                int index = formsMap.get(id);
                                // Versions must match exactly as strings; for example saved "3"
                                // and server "3.0" cause a new download, and the old entry stays
                                // unused and is removed in the sweep.
                                if (current.getForms().get(index).getVersion().equals(version)) {
                                    updateForm = false;

                                    // Esta es una forma que se mantiene
                                    current.getForms().get(index).setUsed(true);
                                }
                            }

                            // Se procede a bajar el form en el caso que no
                            // existe o la versión instalada es diferente.
                            if (updateForm) {
                                Log.d("TEST", String.format("Downloading form: %d ver: %s", id, version));

                                // Invocar el servicio para descargar la forma
                                String formData = HttpClient.get("FORM", String.format(Locale.US, "%s/api/v1.0/devices/%s/forms/%d", _server, _token, id));
                                // A failed single download sets ERROR, but the loop goes on with
                                // the remaining forms.
                                if (formData == null) {
                                    // No hay datos que procesar
                                    status.setError(Status.ERROR);
                                } else {
                                    // Guardar el archivo en disco
                                    InputStream inputStream = new ByteArrayInputStream(formData.getBytes(StandardCharsets.UTF_8));
                                    String filename = String.format(Locale.US, "%d-%s.xml", id, version);
                                    SaveXML("FORM", new File(dirFolder, filename), inputStream);

                                    // Progress only advances on downloads, for example form 2 of 5
                                    // gives (2*100)/5 = 40.
                                    status.setProgress((i + 1) * 100 / array.length());
                                    publishProgress(status);

                                    // Guardar una referencia de la forma para no volver a descargarla por segunda vez.
                                    formsMap.put(id, current.getForms().size());
                                    // Added as used, so the sweep below keeps the new entry.
                                    current.getForms().add(new SavedForms.Item(id, version, true));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("SYNC", String.format("Error parsing form JSON. Error: %s", e.getMessage()));
                        status.setError(Status.ERROR);
                        return;
                    }

                    // Si hay algún elemento que no esté marcado como usado, hay que eliminarlo
                    for (int i = current.getForms().size() - 1; i >= 0; i--) {
                        SavedForms.Item item = current.getForms().get(i);
                        if (!item.getUsed()) {
                            // Borrar el archivo de la forma
                            String filename = String.format(Locale.US, "%d-%s.xml", item.getId(), item.getVersion());
                            new File(dirFolder, filename).delete();

                            // Borrar el registro de la forma
                            current.getForms().remove(i);
                        }
                    }

                    // Guardar de nuevo el listado
                    current.Save(getApplicationContext());
                }
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 4: saves the status catalogue as Status.xml, which validateStatus and the
         * error-path check read.
         */
        private void UpdateStatus(Status status) {
            status.setStep(4);
            status.setTask("Actualizando estatus");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Status", String.format("%s/api/v1.0/devices/%s/estatuslist", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                status.setProgress(80);
                publishProgress(status);
                SaveXML(status, "Status", "Status.xml", inputStream);

                status.setProgress(100);
                publishProgress(status);
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * True only when Status.xml parses and has a non-empty list under the Transaccion
         * category; a missing file, a parse failure or a missing category gives false.
         */
        private boolean validateStatus() {
            // Leer la información del listado en el archivo
            ArrayList<XMLStatusHandler.NameValue> eventCodes = ReadStatus("Transaccion");
            if (eventCodes != null) {
                if (eventCodes.size() != 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * Parses Status.xml through XMLStatusHandler into category lists and returns the one asked
         * for, or null when the file is missing, does not parse, or has no such category. Unlike
         * the other parsers here, this factory is not namespace-aware.
         */
        private ArrayList<XMLStatusHandler.NameValue> ReadStatus(String category) {
            // Ahora leer el archivo del campo especificado
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File file = new File(cw.getFilesDir(), "Status.xml");
            Map<String, ArrayList<XMLStatusHandler.NameValue>> data = null;

            if (file.exists()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    SAXParser saxParser = factory.newSAXParser();
                    XMLStatusHandler handler = new XMLStatusHandler();
                    saxParser.parse(file, handler);

                    data = handler.GetData();
                } catch (Exception e) {
                    Logger.AppendLog("Cannot read Status XML: " + e.toString());
                }
            }

            if (data != null) {
                return data.get(category);
            } else {
                return null;
            }
        }

        /**
         * Step 3: saves the branch list as Sucursales.xml, one of the files the error path
         * requires.
         */
        private void UpdateSucursales(Status status) {
            status.setStep(3);
            status.setTask("Actualizando sucursales");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Sucursales", String.format("%s/api/v1.0/devices/%s/sucursales", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                status.setProgress(80);
                publishProgress(status);
                SaveXML(status, "Sucursales", "Sucursales.xml", inputStream);

                status.setProgress(100);
                publishProgress(status);

            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 6: saves the dependency rules as DependencyRules.xml, also required by the
         * error-path check.
         */
        private void UpdateDependecyRules(Status status) {
            status.setStep(6);
            status.setTask("Actualizando reglas de dependencia");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Dependencias", String.format("%s/api/v1.0/devices/%s/dependency", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                status.setProgress(80);
                publishProgress(status);
                SaveXML(status, "Dependencias", "DependencyRules.xml", inputStream);

                status.setProgress(100);
                publishProgress(status);
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 2: parses the server preference XML into a name/value map and copies chosen entries
         * into default preferences under local keys, some of them renamed. Each boolean is true
         * only for the exact literal its line compares with, so other casing or a missing key
         * gives false. A string entry missing from the map passes null, which removes that key.
         */
        private void UpdatePreferences(Status status) {
            status.setStep(2);
            status.setTask("Actualizando preferencias");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Preferences", String.format("%s/api/v1.0/devices/%s/preferences", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));

                Map<String, String> preferences = ParsePreferencesXML(inputStream);
                if (preferences == null) { // a body that does not parse is a sync error
                    status.setError(Status.ERROR);
                    return;
                }

                Log.d("TEST", "Total Preferences: " + preferences.size());
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ACCESS_PASSWORD", preferences.get("ACCESS_PASSWORD"));
                editor.putBoolean("SEND_LATER", "False".equals(preferences.get("SEND_LATER")));
                editor.putBoolean("TRANS_FORCE_QUANTITY", "True".equals(preferences.get("QUANTITY_REQUIRED")));
                editor.putBoolean("TRANS_VALIDATE_QUANTITY", "True".equals(preferences.get("QUANTITY_VALIDATE_NUMERIC")));
                editor.putBoolean("TRANS_FORCE_TOTAL", "True".equals(preferences.get("TOTAL_REQUIRED")));
                editor.putBoolean("TRANS_VALIDATE_TOTAL", "True".equals(preferences.get("TOTAL_VALIDATE_MONEY")));
                editor.putBoolean("TRANS_FORCE_STATUS", "True".equals(preferences.get("TRNS_STATUS_REQUIRED")));
                // Server and local key names differ in places, for example POSITIONSOK_TOTAL_WAIT_
                // is stored as POSITION_TOTAL_WAIT.
                editor.putString("POSITION_TOTAL_WAIT", preferences.get("POSITIONSOK_TOTAL_WAIT_"));
                editor.putString("SEND_NOPOSITION_TIME", preferences.get("SEND_NOPOSITION_TIME"));
                editor.putString("SEND_NOPOSITION_MAX_TIME", preferences.get("SEND_NOPOSITION_CADUCAHORASPOSGPS"));
                editor.putBoolean("SEND_NOPOSITION_AUTO", "True".equals(preferences.get("SEND_NOPOSITION_AUTO")));

                editor.putString("FORMS_PICTURE_PACKSIZE", preferences.get("FORMS_PICTURE_PACKSIZE"));

                editor.putBoolean("FORMS_FIELD_SHOWTITLE", "True".equals(preferences.get("FORMS_FIELD_SHOWTITLE")));
                editor.putString("FORMS_PICTURE_MAXSIZE", preferences.get("FORMS_PICTURE_MAXSIZE"));
                editor.putString("FORMS_PICTURE_COMPRESSION", preferences.get("FORMS_PICTURE_COMPRESSION"));
                editor.putString("FORMS_PICTURE_RESOLUTION", preferences.get("FORMS_PICTURE_RESOLUTION"));

                editor.putString("FOLIOS_SORT_TYPE", preferences.get("CalcularRutaPorCercania"));

                // Preferencias de la entidad APP
                editor.putBoolean("FORCE_PDI_AF_CHECKIN", "SI".equals(preferences.get("ENT_Forzar_AF_PDI_Antes_De_Checkin")));
                // The check-in flag just above compares with "SI" while the others use "True";
                // each literal must match what the server sends for that key.
                editor.putBoolean("VALDISTPDI_CHECKIN", "True".equals(preferences.get("ENT_ValDistPDI_Checkin")));
                editor.putBoolean("USE_SUC_AS_CHECKIN", "True".equals(preferences.get("ENT_UsarSucComoCheckIn")));
                // Stored as EMPRESA_LOGO, which updateEmpresaLogo compares with EMP_LOGO_URL, the
                // URL last downloaded.
                editor.putString("EMPRESA_LOGO", preferences.get("ENT_LOGO_URL"));

                editor.apply();

                status.setProgress(100);
                publishProgress(status);
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Step 13: keeps the company logo current. Nothing happens when the URL equals, ignoring
         * case, the one last downloaded and either it is empty or logo.png exists. An empty new
         * URL deletes the logo and records the empty URL. Otherwise the image is downloaded to a
         * temporary file, renamed over logo.png and the URL recorded; a failed download keeps the
         * old logo and URL and sets ERROR.
         */
        private void updateEmpresaLogo(Status status) {
            status.setStep(13);
            status.setTask("Actualizando logo");
            status.setProgress(0);
            publishProgress(status);

            //Se leen las preferencias acutales y la URL al logo se compara con la URL a guardada anteriormente.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String logoUrl = sp.getString("EMPRESA_LOGO", "");
            String logoSavedUrl = sp.getString("EMP_LOGO_URL", "");

            File fileLogoTemp = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo_temp.png");
            File fileLogo = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png");

            // For example the same non-empty URL with logo.png missing leads to a new download.
            if (logoUrl.equalsIgnoreCase(logoSavedUrl) && (logoUrl.isEmpty() || fileLogo.exists())) {
                // No es necesario descargar el archivo
                Logger.d("SYNC", "Not download logo needed");
            } else {
                // An empty URL means the logo was withdrawn; returning here skips the progress
                // update.
                if (logoUrl.isEmpty()) {
                    if (fileLogo.exists()) {
                        fileLogo.delete();
                    }
                    // Guardar la última URL que se leyó
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("EMP_LOGO_URL", logoUrl);
                    editor.apply();

                    return;
                }

                Logger.d("SYNC", "Downloading logo");
                if (fileLogoTemp.exists()) {
                    fileLogoTemp.delete();
                }
                boolean downloaded = HttpClient.download("LOGOEMP", logoUrl, fileLogoTemp);
                if (!downloaded) {
                    status.setError(Status.ERROR);
                } else {
                    // Se renombra temp por el logotipo
                    if (fileLogo.exists()) {
                        fileLogo.delete();
                    }
                    // Downloading under a temporary name first keeps logo.png untouched until the
                    // new file is complete.
                    fileLogoTemp.renameTo(fileLogo);

                    // Guardar la última URL que se leyó
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("EMP_LOGO_URL", logoUrl);
                    editor.apply();
                }
            }
            status.setProgress(100);
            publishProgress(status);
        }

        /**
         * Returns the handler's map, or null when parsing throws; UpdatePreferences treats null as
         * an error.
         */
        private Map<String, String> ParsePreferencesXML(InputStream inputStream) {
            // Handling the XML file
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                SAXParser saxParser = factory.newSAXParser();
                XMLSyncPreferencesHandler handler = new XMLSyncPreferencesHandler();
                saxParser.parse(inputStream, handler);
                return handler.GetData();
            } catch (Exception e) {
                Logger.AppendLog("Cannot read Preferences XML: " + e.toString());
            }
            return null;
        }

        /**
         * Step 8: fetches records of externally updated form data, applies each to the sent-data
         * store, then posts the processed record ids back as a JSON array to confirm them. Only a
         * reply body of exactly "200" counts as confirmed, and then the record count becomes
         * formsUpdated for the success message. With no records, progress jumps to 100 and nothing
         * is posted.
         */
        private void UpdateFormData(Status status) {
            status.setStep(8);
            status.setTask("Actualizando formas data");
            status.setProgress(0);
            publishProgress(status);

            // Se hace la llamada al API
            String data = HttpClient.get("Form Data", String.format("%s/api/v1.0/devices/%s/formsupdated", _server, _token));
            if (data != null) {
                InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                ArrayList<FormDataUpdate> records = null;

                // Handling the XML file
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                try {
                    SAXParser saxParser = factory.newSAXParser();
                    XMLUpdateFormDataHandler handler = new XMLUpdateFormDataHandler();
                    saxParser.parse(inputStream, handler);
                    records = handler.GetData();

                } catch (Exception e) {
                    Logger.AppendLog("Cannot read form data update XML: " + e.toString());
                    status.setError(Status.ERROR);
                    return;
                }

                // The parse catch returns before this line, so records holds whatever the handler
                // produced.
                if (records.size() > 0) {
                    // Preparar la lista de records procesados
                    JSONArray jsonRecordIDs = new JSONArray();

                    try {
                        // Se actualiza la base de informaición
                        DataSentDS dataSentDS = new DataSentDS(getApplicationContext());
                        dataSentDS.Open();

                        for (int i = 0; i < records.size(); i++) {
                            dataSentDS.UpdateFormExternalData(records.get(i));

                            // Se agrega el record ID para confirmación
                            jsonRecordIDs.put(records.get(i).getRecordId());

                            // For example record 1 of 4 gives (1*100)/4 = 25.
                            status.setProgress((i + 1) * 100 / records.size());
                            publishProgress(status);
                        }
                        dataSentDS.Close();
                    } catch (Exception e) {
                        Logger.AppendLog("Cannot update DB form data: " + e.toString());
                        status.setError(Status.ERROR);
                        return;
                    }

                    // Se llama al API para confirmar los IDs leídos
                    data = HttpClient.post("UPD Data forms", String.format("%s/api/v1.0/devices/%s/confirmformsupdated", _server, _token), jsonRecordIDs.toString());
                    // A null reply or any body other than the literal "200" is an error, and
                    // formsUpdated stays 0.
                    if (data == null || !data.equals("200")) {
                        Logger.AppendLog("Error Updating External Form Data Readed: " + data);
                        status.setError(Status.ERROR);
                    } else {
                        // Se agrega el total de formas actualizadas.
                        status.setFormsUpdated(records.size());
                    }
                } else {
                    status.setProgress(100);
                    publishProgress(status);
                }
            } else {
                status.setError(Status.ERROR);
            }
        }

        /**
         * Copies the stream in 1024-byte chunks into a private internal file of that name,
         * replacing its content; any failure is logged, sets ERROR on the status and closes the
         * file stream.
         */
        private void SaveXML(Status status, String msg, String filename, InputStream inputStream) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);
                OutputStream output = new BufferedOutputStream(fileOutputStream);

                byte[] byteArray = new byte[1024];
                int n = 0;
                while ((n = inputStream.read(byteArray)) != -1) {
                    output.write(byteArray, 0, n);
                }

                inputStream.close();
                output.flush();
                output.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                Logger.AppendLog("Cant write " + msg + " xml: " + e.toString());
                status.setError(Status.ERROR);
                Common.close(fileOutputStream);
            }
        }

        /**
         * Same copy into an explicit File, overwriting it; unlike the other overload, a failure is
         * only logged and no Status is touched.
         */
        private void SaveXML(String msg, File file, InputStream inputStream) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file, false);
                OutputStream output = new BufferedOutputStream(fileOutputStream);

                byte[] byteArray = new byte[1024];
                int n = 0;
                while ((n = inputStream.read(byteArray)) != -1) {
                    output.write(byteArray, 0, n);
                }

                inputStream.close();
                output.flush();
                output.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                Logger.AppendLog("Cant write " + msg + " xml: " + e.toString());
                Common.close(fileOutputStream);
            }
        }

        /**
         * Progress and outcome record shared by all steps of one sync run; the error stays 0 until
         * a step sets one of the codes below, and doInBackground stops at the first non-zero
         * value.
         */
        public class Status {
            /**
             * Codes used both for the Status error and the Result; 0 means success.
             */
            public static final int SUCCESS = 0;
            public static final int ERROR = 1;
            public static final int IMEI_INVALID = 2;
            public static final int IMEI_NOT_READED = 3;
            public static final int IMEI_CANCELLED = 4;


            /**
             * Task, step and total build the progress message; progress is the percentage for the
             * current step.
             */
            private String _task;
            private int _progress;
            private int _step;
            private int _total;
            private int _error;
            private int _formsUpdated;
            private int _catFilesUpdated;
            private int _catFileAction;
            private boolean _updateAvailable;

            public Status() {
                _task = "";
                _progress = 0;
                _step = 0;
                _total = 0;
                _error = 0;
                _formsUpdated = 0;
                _catFilesUpdated = 0;
                _catFileAction = 0;
                _updateAvailable = false;
            }

            public String getTask() {
                return _task;
            }

            public void setTask(String task) {
                _task = task;
            }

            public int getProgress() {
                return _progress;
            }

            public void setProgress(int progress) {
                _progress = progress;
            }

            public int getStep() {
                return _step;
            }

            public void setStep(int step) {
                _step = step;
            }

            public int getTotal() {
                return _total;
            }

            public void setTotal(int total) {
                _total = total;
            }

            public int getError() {
                return _error;
            }

            public void setError(int error) {
                _error = error;
            }

            public int getFormsUpdated() {
                return _formsUpdated;
            }

            public void setFormsUpdated(int formsUpdated) {
                _formsUpdated = formsUpdated;
            }

            public int getCatFilesUpdated() {
                return _catFilesUpdated;
            }

            public void setCatFilesUpdated(int catFilesUpdated) {
                _catFilesUpdated = catFilesUpdated;
            }

            public int getCatFileAction() {
                return _catFileAction;
            }

            public void setCatFileAction(int catFileAction) {
                _catFileAction = catFileAction;
            }

            public boolean isUpdateAvailable() {
                return _updateAvailable;
            }

            public void setUpdateAvailable(boolean updateAvailable) {
                _updateAvailable = updateAvailable;
            }
        }

        /**
         * Outcome passed from doInBackground to onPostExecute: the result code plus the
         * forms-updated count and the two category counters.
         */
        public class Result {
            private int _result;
            private int _totalUpdated;
            private int _catFilesUpdated;
            private int _catFileAction;

            /**
             * Error results carry zero counts.
             */
            public Result(int res) {
                _totalUpdated = 0;
                _catFilesUpdated = 0;
                _catFileAction = 0;
                _result = res;
            }

            public Result(int res, int updated, int catfilesupdated, int catfileaction) {
                _result = res;
                _totalUpdated = updated;
                _catFilesUpdated = catfilesupdated;
                _catFileAction = catfileaction;
            }

            public int getResult() {
                return _result;
            }

            public int getTotalUpdated() {
                return _totalUpdated;
            }

            public int getCatFilesUpdated() {
                return _catFilesUpdated;
            }

            public int getCatFileAction() {
                return _catFileAction;
            }
        }
    }

    /**
     * Returning true keeps the inflated menu displayed as it is; no item is changed here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    //endregion
}
