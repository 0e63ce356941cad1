package fenmetor.apps.mapcel.workday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.ListFoliosActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.NewActivity;
import fenmetor.apps.mapcel.screens.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The work-day jobs' steps as a user takes them: options tapped, screens followed, results handed back. */
final class Day {
    /** At PDI C1001 (Abarrotes La Esperanza), 20 m away; FAR is about 1.1 km from it. */
    static final double LAT = 20.6691, LON = -103.3601, FAR_LAT = 20.679;
    /** At branch S01 (Matriz Guadalajara). */
    static final double S01_LAT = 20.6768, S01_LON = -103.3476;

    /** Each screen followed, with the screen that started it and the intent it was started with. */
    private static final Map<Activity, Object[]> STARTED_BY = new IdentityHashMap<>();
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<>();

    private Day() {
    }

    /** Signed in, the data in place as a sync from behind the licence check leaves it; the main screen after it. */
    static MainActivity main() throws Exception {
        STARTED_BY.clear();
        CONTROLLERS.clear();
        Fixtures.signedIn();
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit()
                .putInt("APP_LAST_VERSION_CODE", Common.getVersionCode(Fixtures.app())).commit();
        Fixtures.syncedToday();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.syncBehindLicence(first);
        first.finish();
        // Robolectric's legacy graphics (the only mode on Linux Arm) can't decode an image file into an ImageView,
        // which the main screen does with the company logo: the logo is left out.
        new File(first.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png").delete();
        // A device always has the battery's sticky broadcast.
        Fixtures.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LocationManager lm = (LocationManager) Fixtures.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void pref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putBoolean(key, value).commit();
    }

    /** What each row of a list shows: its texts joined by " · ". */
    static List<String> options(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" · ", texts));
        }
        return rows;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the first row that shows text. */
    static void tap(Activity a, int listId, String text) {
        AdapterView<?> list = a.findViewById(listId);
        List<String> rows = options(a, listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no row showing '" + text + "' in " + rows);
    }

    static void tap(MainActivity main, String option) {
        tap(main, R.id.main_optionlist, option);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Follows the screen the parent started for a result, with its intent carried as a device carries it. */
    static <T extends Activity> T open(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " was not started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, parcelled(started.intent)).setup();
        T child = c.get();
        CONTROLLERS.put(child, c);
        STARTED_BY.put(child, new Object[]{parent, started.intent});
        return child;
    }

    /** The screen rebuilt as after a rotation; the screens it started hand their results to the new one. */
    static <T extends Activity> T rotate(T a) {
        @SuppressWarnings("unchecked") ActivityController<T> c = (ActivityController<T>) CONTROLLERS.remove(a);
        T again = c.recreate().get();
        CONTROLLERS.put(again, c);
        STARTED_BY.put(again, STARTED_BY.remove(a));
        for (Object[] by : STARTED_BY.values()) if (by[0] == a) by[0] = again;
        return again;
    }

    /** Waits until the screen finishes and hands its result to the screen that started it; returns that one. */
    static Activity back(Activity child) {
        Fixtures.waitFor(child::isFinishing);
        Object[] by = STARTED_BY.remove(child);
        Activity parent = (Activity) by[0];
        shadowOf(parent).receiveResult((Intent) by[1], shadowOf(child).getResultCode(), parcelled(shadowOf(child).getResultIntent()));
        return parent;
    }

    /** Hands results back until the main screen has its own. */
    static void backToMain(Activity child) {
        while (!(child instanceof MainActivity)) {
            child = back(child);
        }
    }

    /** The location step: a GPS fix reaches the waiting screen. */
    static void locate(Activity parent, double lat, double lon) {
        GetLocationActivity loc = open(parent, GetLocationActivity.class);
        Fixtures.gpsFix(lat, lon, 12f);
        back(loc);
    }

    static void send(Activity parent) {
        back(open(parent, SendActivity.class));
    }

    /** The main screen after the day was started in the street. */
    static MainActivity started() throws Exception {
        MainActivity main = main();
        tap(main, "Iniciar en la calle");
        locate(main, LAT, LON);
        send(main);
        return main;
    }

    /** The code button, "Ordenes de servicio", and the service order for C1001 (5001). */
    static void pickFolio(InitiateActivity screen) {
        click(screen, R.id.initiate_btnCodeOptions);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ListFoliosActivity folios = open(screen, ListFoliosActivity.class);
        tap(folios, R.id.listfolios_list, "C1001");
        back(folios);
    }

    /** Main, "Cambiar de actividad", then the new activity's option: its capture screen. */
    static InitiateActivity change(MainActivity main, String option) {
        tap(main, "Cambiar de actividad");
        NewActivity next = open(main, NewActivity.class);
        tap(next, R.id.newactivity_optionlist, option);
        return open(next, InitiateActivity.class);
    }

    /** OK on the capture screen, a fix at lat/lon, the send, and back to Main; the events the stand-in received. */
    static List<JSONObject> ok(InitiateActivity screen, double lat, double lon) throws Exception {
        int before = Fixtures.received("events").size();
        click(screen, R.id.initiate_btnOk);
        locate(screen, lat, lon);
        send(screen);
        backToMain(screen);
        return eventsSince(before);
    }

    /** The event bodies the stand-in received after the first `before` ones. */
    static List<JSONObject> eventsSince(int before) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        List<String> lines = Fixtures.received("events");
        for (String line : lines.subList(before, lines.size())) {
            events.add(new JSONObject(line).getJSONObject("body"));
        }
        return events;
    }

    /** "activity code" of each event, e.g. "11 *EN-LA-CALLE*". */
    static List<String> summary(List<JSONObject> events) throws Exception {
        List<String> s = new ArrayList<>();
        for (JSONObject e : events) {
            s.add(e.getInt("activity") + " " + e.getString("code"));
        }
        return s;
    }

    /** The DataSent rows, oldest first, as "event pdi sent", e.g. "1 S01 true". */
    static List<String> dataSent() {
        DataSentDS ds = new DataSentDS(Fixtures.app());
        ds.Open();
        List<String> rows = new ArrayList<>();
        for (DataSentDS.DataSent d : ds.getAll()) {
            rows.add(0, d.getEvent() + " " + d.getPdi() + " " + d.getSent());
        }
        ds.Close();
        return rows;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen. */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the dialog on screen: DialogInterface.BUTTON_POSITIVE ("Si", "OK") or BUTTON_NEGATIVE. */
    static void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(Day.class.getClassLoader());
        return copy;
    }
}
