package fenmetor.apps.mapcel;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the server stand-in, a signed-in device, a sync from behind the licence check, a GPS fix. */
public final class Fixtures {
    public static final String USER = "operador@distnorte.example";
    public static final String PASSWORD = "Ruta2024";
    public static final String SERVER = "https://ws.example/MapCELWS";
    private static final File RECEIVED = new File("target/stub-server");

    private Fixtures() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in (once per JVM). */
    public static void server() {
        StubServer.start();
    }

    /** The session as LoginActivity stores it after the stand-in accepted USER (its token is derived from the user). */
    public static void signedIn() {
        server();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("LOGIN_USER", USER)
                .putString("LOGIN_TOKEN", StubServer.tokenFor(USER))
                .putString("USER_SERVER_BASE", SERVER)
                .putString("USER_SERVER_AUX1", SERVER)
                .putString("USER_SERVER_AUX2", "https://ws.example/Nuevos")
                .commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS);
    }

    /** Marks today's sync as done, so MainActivity does not start one (the stand-in refuses the licence). */
    public static void syncedToday() {
        State state = State.Load(app());
        state.setLastSyncTime(System.currentTimeMillis());
        state.Save(app());
    }

    /**
     * Runs the sync steps after the licence check (steps 2-13 of MainActivity's SynchronizeData, in its order) against
     * the stand-in, as the app's own code does them; fails if a step reports an error.
     */
    public static void syncBehindLicence(MainActivity main) throws Exception {
        for (String step : new String[]{"UpdatePreferences", "UpdateSucursales", "UpdateStatus", "UpdateForms",
                "UpdateDependecyRules", "updatePdis", "UpdateFormData", "UpdateUserProfile", "UpdatePrecapturedForms",
                "checkUpdates", "UpdateSynnc", "updateEmpresaLogo"}) {
            assertEquals("sync step " + step + " failed", 0, syncStep(main, SERVER, step));
        }
    }

    /** Runs one step of MainActivity's SynchronizeData with the given server address; returns its error (0 = none). */
    public static int syncStep(MainActivity main, String server, String step) throws Exception {
        Class<?> task = Class.forName(MainActivity.class.getName() + "$SynchronizeData");
        Constructor<?> ctor = task.getDeclaredConstructor(MainActivity.class, MainActivity.class);
        ctor.setAccessible(true);
        Object sync = ctor.newInstance(main, main);
        set(sync, "_server", server);
        set(sync, "_token", StubServer.tokenFor(USER));
        Class<?> statusType = Class.forName(task.getName() + "$Status");
        Constructor<?> sctor = statusType.getDeclaredConstructor(task);
        sctor.setAccessible(true);
        Object status = sctor.newInstance(sync);
        Method m = task.getDeclaredMethod(step, statusType);
        m.setAccessible(true);
        m.invoke(sync, status);
        return (int) statusType.getMethod("getError").invoke(status);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Feeds a GPS fix through LocationManager, as a device would. */
    public static void gpsFix(double lat, double lon, float accuracy) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Runs the main looper until the condition holds (background work posts its results there); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The lines the stand-in appended to target/stub-server/received-{kind}.jsonl (events, forms, pictures, ...). */
    public static List<String> received(String kind) throws Exception {
        File f = new File(RECEIVED, "received-" + kind + ".jsonl");
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }
}
