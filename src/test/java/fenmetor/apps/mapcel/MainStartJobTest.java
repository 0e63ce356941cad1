/*
 * Checks how MainActivity starts up, and the GCore service running in the foreground, under
 * Robolectric with the FileImageDecoding shadow. Start-up covers permission requests, starting the
 * core service, housekeeping, and the option list and header worked out from the saved State.
 * launchAskingPermissions denies location, background location, camera and SMS, follows the
 * launcher to MainActivity and checks the first request. answer() replays the latest request with
 * every permission granted or every one refused. Started services come from the application
 * shadow's queue, so drainServices empties it before a test that expects GCore to be next. Tests
 * prepare data through Fixtures, State.Save, DataSentDS and plain files, then build the main
 * screen directly or through AppSteps.main().
 */
package fenmetor.apps.mapcel;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.gcore.GCore;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLUserProfileHandler;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.MultiProcessVariablesDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.LauncherActivity;
import fenmetor.apps.mapcel.screens.MainActivity;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.SEND_SMS;
import static fenmetor.apps.mapcel.AppSteps.options;
import static fenmetor.apps.mapcel.AppSteps.prefs;
import static fenmetor.apps.mapcel.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 (main screen start-up) and job 60 (the background core service in the foreground). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoding.class)
public class MainStartJobTest {
    /**
     * The dialog text expected whenever any requested permission is refused. Both the first and
     * the background-location request lead to it.
     */
    private static final String PERMISSIONS_TEXT = "Para utilizar esta aplicación es necesario que otorgue todos los permisos solicitados. "
            + "Vuelva q reiniciar la aplicación y conceda los permisos que se le solicitan.";

    /**
     * Each getNextStartedService call removes one intent, so the empty loop ends with the queue
     * empty.
     */
    private static void drainServices() {
        while (shadowOf(Fixtures.app()).getNextStartedService() != null) ;
    }

    /** Started from the launcher with no permission granted yet: the first request is for location, camera and SMS. */
    private static MainActivity launchAskingPermissions() {
        // Background location is denied here but is left out of the first request.
        // mainScreenStartsUp sees it asked for separately after the first grant.
        shadowOf(Fixtures.app()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, CAMERA, SEND_SMS);
        MainActivity main = AppSteps.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, CAMERA, SEND_SMS), Arrays.asList(asked.requestedPermissions));
        // No service may start while permissions are still pending.
        assertNull(shadowOf(Fixtures.app()).getNextStartedService());
        return main;
    }

    /**
     * Replays the latest request recorded by the activity shadow, whichever request that was.
     */
    private static void answer(MainActivity main, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Results start as 0, which is PackageManager.PERMISSION_GRANTED. On refusal every entry
        // is set to -1, PERMISSION_DENIED.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant)
            shadowOf(Fixtures.app()).grantPermissions(asked.requestedPermissions);
        else
            Arrays.fill(results, -1);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void mainScreenStartsUp() throws Exception {
        // The main screen from AppSteps.main() can start services, so drainServices clears the
        // queue. The GCore start checked below then comes from this launch.
        Fixtures.syncBehindLicence(AppSteps.main());
        drainServices();
        MainActivity main = launchAskingPermissions();
        answer(main, true);
        // Granting the first request makes the screen ask for background location as a second,
        // separate request.
        assertEquals(ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answer(main, true);

        // GCore is expected to start only after both requests were granted, and the notification
        // channel to exist by then.
        assertEquals(GCore.class.getName(), shadowOf(Fixtures.app()).getNextStartedService().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(Common.NOTIFICATION_CHANNEL));
        // With no activity in progress the menu offers the four start options, and the header
        // shows no activity.
        assertEquals(Arrays.asList("Iniciar en sucursal", "Iniciar en la calle", "Listado PDI", "Ordenes de servicio"), options(main));
        assertEquals("Iniciar día", text(main, R.id.main_activity));
        assertEquals("No ha iniciado una actividad", text(main, R.id.main_activity_details));
        assertEquals("Juan Pérez López", text(main, R.id.lblName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pnlLogo).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.imgLogo)).getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.pnlSucursal).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void profileListsEachEmpresaOnce() throws Exception {
        XMLUserProfileHandler handler = new XMLUserProfileHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // Parses an equipo with a single empresa holding an operador and a supervisor. The profile
        // must list exactly that one Empresa, the same object getEmpresa returns.
        factory.newSAXParser().parse(new ByteArrayInputStream(("<equipo id=\"1\" usarsoporte=\"1\"><empresa id=\"2\">"
                + "<operador id=\"3\"/><supervisor id=\"4\"/></empresa></equipo>").getBytes(StandardCharsets.UTF_8)), handler);
        assertEquals(Collections.singletonList(handler.getEmpresa()), handler.getUserProfile().getEmpresas());
    }

    @Test
    public void anyDeniedPermissionEndsInTheMessage() {
        Fixtures.signedIn();
        Fixtures.syncedToday();
        // First pass: refusing the first request must show the permissions message.
        MainActivity main = launchAskingPermissions();
        answer(main, false);
        assertEquals(PERMISSIONS_TEXT, AppSteps.dialog());
        // Dismissed so that the next AppSteps.dialog reads the dialog from the second pass.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main = launchAskingPermissions();
        // Second pass: granting the first request and refusing background location must show the
        // same message and start no service.
        answer(main, true);
        answer(main, false);
        assertEquals(PERMISSIONS_TEXT, AppSteps.dialog());
        assertNull(shadowOf(Fixtures.app()).getNextStartedService());
    }

    @Test
    public void newVersionStartsFromAFreshStateAndDropsPictures() throws Exception {
        Fixtures.signedIn();
        State state = new State();
        DataHolder work = new DataHolder();
        // Saves an activity in progress together with a sync time of now. The assertions below
        // expect this State to be replaced, not kept.
        work.setActivity(2);
        work.setCode("S01");
        state.setCurrentEventData(work);
        state.setLastSyncTime(System.currentTimeMillis());
        state.Save(Fixtures.app());
        // A last-event file and a picture are written so the test can check that start-up removes
        // them.
        File lastEvent = new File(Fixtures.app().getFilesDir(), "lastevent.raw");
        Files.write(lastEvent.toPath(), new byte[]{1});
        File picture = new File(Fixtures.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "old.jpg");
        Files.write(picture.toPath(), new byte[]{1});

        // Built directly rather than from the launcher. "Iniciar día" then shows the saved
        // activity was dropped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Iniciar día", text(main, R.id.main_activity));
        assertFalse(lastEvent.exists());
        assertFalse(picture.exists());
        // The screen is expected to record 147 under APP_LAST_VERSION_CODE while starting up.
        assertEquals(147, prefs().getInt("APP_LAST_VERSION_CODE", 0));
        MultiProcessVariablesDS mpv = new MultiProcessVariablesDS(main);
        mpv.open();
        // The signed-in user survives the reset in the multi-process store.
        assertEquals(Fixtures.USER, mpv.get("LOGIN_USER"));
        mpv.close();
        // The fresh State has never synced, so the sync starts (and the stand-in refuses the licence).
        Fixtures.waitFor(() -> !prefs().getBoolean("EQ_STATUS_ACTIVE", true));
        Fixtures.waitFor(() -> AppSteps.showing("Su licencia está inactiva"));
    }

    @Test
    public void housekeepingDropsOldSentDataAndABigLog() throws Exception {
        Fixtures.signedIn();
        File picture = new File(Fixtures.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DB_PICS/f1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1});
        DataSentDS ds = new DataSentDS(Fixtures.app());
        ds.Open();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        // The 32-day-old row carries a picture path and the 30-day-old row has none. After
        // start-up only "n2" is left, so the older row and its picture go and the 30-day row
        // stays.
        ds.Insert(new DataSentDS.DataSent(null, System.currentTimeMillis() - 32 * day, 1, "n1", null, 1, "Visita", "C1001",
                null, "", picture.getPath(), 0L, 0.0, 0.0, 0.0, true, false));
        ds.Insert(new DataSentDS.DataSent(null, System.currentTimeMillis() - 30 * day, 0, "n2", 1, null, null, "S01",
                null, null, null, 0L, 0.0, 0.0, 0.0, true, false));
        ds.Close();
        File log = new File(Logger._path);
        log.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(log, "rw")) {
            // The log is 2 × 1024 × 1024 + 1 = 2,097,153 bytes, one byte past the 2 MiB bound
            // checked below.
            f.setLength(2 * 1024 * 1024 + 1);
        }

        AppSteps.main();
        // Passes whether the log was deleted or shrunk to at most 2 MiB.
        assertFalse(log.exists() && log.length() > 2 * 1024 * 1024);
        assertFalse(picture.exists());
        ds.Open();
        assertEquals(1, ds.getAll().size());
        assertEquals("n2", ds.getAll().get(0).getNumber());
        ds.Close();
    }

    @Test
    public void optionsAndHeaderFollowTheState() throws Exception {
        Fixtures.signedIn();
        // Copies the profile from the stub server's data. The branch name shown below comes from
        // it.
        Files.copy(Paths.get("stubs/server/data/profile.json"), new File(Fixtures.app().getFilesDir(), "Profile.json").toPath());
        State state = new State();
        DataHolder work = new DataHolder();
        work.setActivity(2);
        work.setCode("S01");
        state.setCurrentEventData(work);
        // The activity is expected to show as changed at this instant, 1,700,000,000,000 ms since
        // the epoch.
        state.setChangeAt(1700000000000L);
        state.setInsideBuilding(true);
        // One DataHolder waiting to be resent, so the options include the resend entry.
        state.getDataToReSend().add(new DataHolder());
        state.Save(Fixtures.app());

        MainActivity main = AppSteps.main();
        assertEquals(Arrays.asList("Cambiar de actividad", "Rep. estatus intermedio", "Cambaceo", "Salir de edificio",
                "Reenviar info pendiente", "Ordenes de servicio"), options(main));
        assertEquals("TRABAJANDO", text(main, R.id.main_activity));
        // The expected text is formatted from the same instant, pattern and locale, in the JVM's
        // default time zone.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(1700000000000L));
        assertEquals("S01 | " + date, text(main, R.id.main_activity_details));
        assertEquals(View.GONE, main.findViewById(R.id.ibtnMap).getVisibility());
        // Inside a building the branch name is shown and the logo panel is hidden.
        assertEquals("Matriz Guadalajara", text(main, R.id.lblSucursal));
        assertEquals(View.GONE, main.findViewById(R.id.pnlLogo).getVisibility());
    }

    @Test
    public void coreServiceRunsInTheForeground() {
        MainActivity main = AppSteps.main();
        Intent start = shadowOf(Fixtures.app()).getNextStartedService();
        assertEquals(GCore.class.getName(), start.getComponent().getClassName());

        // Builds GCore from the intent the main screen sent and delivers one start command with
        // flags 0 and start id 1.
        GCore service = Robolectric.buildService(GCore.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(Common.NOTIFICATION_CHANNEL, notification.getChannelId());
        assertEquals("Servicio en ejecución", shadowOf(notification).getContentText());
        // The service must still be in the foreground after its start command, with its
        // notification on the app's channel.
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aRunningCoreServiceIsNotStartedAgain() {
        ActivityManager am = (ActivityManager) Fixtures.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Fixtures.app(), GCore.class);
        // ActivityManager reports GCore as already running, so starting the main screen must not
        // queue another start.
        shadowOf(am).setServices(Collections.singletonList(running));
        AppSteps.main();
        assertNull(shadowOf(Fixtures.app()).getNextStartedService());
    }
}
