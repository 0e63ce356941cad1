package fenmetor.apps.mapcel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fenmetor.apps.mapcel.adapters.MenuListAdapter;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the screens of jobs 1-5 and 47-60: follow a started screen, pick an option, answer a dialog. */
final class AppSteps {
    static final File STUB = new File("target/stub-server");

    private AppSteps() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Fixtures.app());
    }

    /** Signed in, synced today, this version seen before, the main screen started as the launcher starts it. */
    static MainActivity main() {
        Fixtures.signedIn();
        Fixtures.syncedToday();
        prefs().edit().putInt("APP_LAST_VERSION_CODE", Common.getVersionCode(Fixtures.app())).commit();
        freshFileProvider();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache; Robolectric gives each test new folders in the same
     * class loader, so the cache of an earlier test would refuse this test's files.
     */
    static void freshFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the given one started, which must be of the given type, started as the app started it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static List<String> options(MainActivity main) {
        ListView list = main.findViewById(R.id.main_optionlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((MenuListAdapter.MenuListItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The labels of the option rows the list shows on screen now. */
    static List<String> shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.main_optionlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    /** Taps the option with that label in the main screen's list. */
    static void option(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.main_optionlist);
        int position = options(main).indexOf(name);
        assertTrue(name + " not offered: " + options(main), position >= 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, which must be showing. */
    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        return shadowOf(d).getMessage().toString();
    }

    /** Whether the latest dialog is showing a message that starts so (to wait for background work). */
    static boolean showing(String start) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(start);
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest framework dialog. */
    static void answer(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A form captured and queued as the form screen queues it (its number is the capture's UUID). */
    static FormHolder form(int formId, String name, String pdi) {
        FormHolder f = new FormHolder();
        f.setNumber(UUID.randomUUID().toString());
        f.setFormId(formId);
        f.setFormName(name);
        f.setPDI(pdi);
        f.setRawData("Clave del cliente: " + pdi + "\n");
        f.setData(formId + "|1|" + pdi + "|");
        return f;
    }

    /** An event queued as the start in the street queues it. */
    static DataHolder event(int activity, String code) {
        DataHolder d = new DataHolder();
        d.setActivity(activity);
        d.setCode(code);
        d.setStatus("IT01 - Normal");
        return d;
    }

    /** Sends what the State holds queued through SendActivity, started as MainActivity starts it, with a fix; its STATE. */
    static State send(State state) {
        Location fix = new Location();
        fix.setTime(System.currentTimeMillis());
        fix.setLatitude(20.6736);
        fix.setLongitude(-103.344);
        fix.setHDOP(8);
        Intent intent = new Intent(Fixtures.app(), SendActivity.class).putExtra("STATE", state).putExtra("LOCATION", fix);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        Fixtures.waitFor(send::isFinishing);
        return (State) shadowOf(send).getResultIntent().getSerializableExtra("STATE");
    }

    /** How many requests of that kind ("logins", "events", "confirms", ...) the stand-in has received. */
    static int received(String kind) {
        try {
            return Fixtures.received(kind).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the clock run, e.g. past the login screen's 1 s tap window. */
    static void later(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
