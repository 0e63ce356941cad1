package fenmetor.apps.mapcel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follows a user through the screens: opens what a screen started, hands results back, finds what is shown. */
final class Flow {
    private static final Map<Activity, Object[]> STARTED_BY = new HashMap<>();
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private Flow() {
    }

    /** Signed in, synced today, the sync's data in place (from behind the licence check): the main screen. */
    static MainActivity main() throws Exception {
        return main(0, null);
    }

    /** As main(), with a current event (activity, code) as a start of day or a check-in leaves it (activity 0: none). */
    static MainActivity main(int activity, String code) throws Exception {
        // androidx FileProvider caches its roots in a static that outlives a test's files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Fixtures.signedIn();
        // The installed version already ran once: no upgrade reset (which would drop today's sync and run one).
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit()
                .putInt("APP_LAST_VERSION_CODE", BuildConfig.VERSION_CODE).commit();
        Fixtures.syncedToday();
        if (activity != 0) current(activity, code);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.syncBehindLicence(main);
        return main;
    }

    private static State current(int activity, String code) {
        State state = State.Load(Fixtures.app());
        DataHolder d = new DataHolder();
        d.setActivity(activity);
        d.setCode(code);
        state.setCurrentEventData(d);
        state.Save(Fixtures.app());
        return state;
    }

    /** The screen `from` started for a result, opened as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, started.intent).setup();
        T child = c.get();
        CONTROLLERS.put(child, c);
        STARTED_BY.put(child, new Object[]{from, started.intent});
        return child;
    }

    /** The intent `from` started for a result (an app outside, e.g. the camera), not opened. */
    static Intent started(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return started.intent;
    }

    /** Hands the finished screen's result to the one that started it. */
    static void back(Activity child) {
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        Object[] from = STARTED_BY.remove(child);
        shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Answers the intent `from` started with a result, as another app would. */
    static void answer(Activity from, Intent request, int resultCode, Intent data) {
        shadowOf(from).receiveResult(request, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    static void tapRow(Activity a, int listId, int position) {
        tapRow((ListView) a.findViewById(listId), position);
    }

    static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the first row showing this text. */
    static void tapRowWith(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                tapRow(list, i);
                return;
            }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    static void tapRowWith(Activity a, int listId, String text) {
        tapRowWith((ListView) a.findViewById(listId), text);
    }

    /** Row texts of a list, each row's visible texts joined with " | ". */
    static List<String> rows(Activity a, int listId) {
        return rows((ListView) a.findViewById(listId));
    }

    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** The row view showing this text, as laid out in the list. */
    static View rowWith(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The field control whose hint is the field's name (the form shows names as hints). */
    static EditText field(Activity a, String name) {
        EditText found = find(a.getWindow().getDecorView(), name);
        assertNotNull("no field " + name, found);
        return found;
    }

    private static EditText find(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        return null;
    }

    /** The n-th button next to a field (list, date, scan, web ...), tapped. */
    static void tapFieldButton(Activity a, String name, int n) {
        View v = field(a, name);
        while (!(v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.HORIZONTAL))
            v = (View) v.getParent();
        int seen = 0;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i) instanceof ImageButton && seen++ == n) {
                ((ViewGroup) v).getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no button " + n + " at " + name);
    }

    /** "Capturar" (0) or "Ver / eliminar" (1) of a picture or signature field, found under its title. */
    static View pictureButton(Activity a, String title, int n) {
        TextView t = titled(a.getWindow().getDecorView(), title);
        assertNotNull("no field " + title, t);
        ViewGroup panel = (ViewGroup) t.getParent();
        return ((ViewGroup) panel.getChildAt(panel.indexOfChild(t) + 1)).getChildAt(n);
    }

    static TextView titled(Activity a, String text) {
        return titled(a.getWindow().getDecorView(), text);
    }

    private static TextView titled(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = titled(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the button with this text. */
    static void tap(Activity a, String text) {
        TextView t = titled(a.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, t);
        t.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog on screen (android.app.AlertDialog), or null. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the list dialog on screen. */
    static void pickItem(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((androidx.appcompat.app.AlertDialog) d).getListView();
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Ticks the check box of a row of a multiple-choice list. */
    static void check(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.listmultioption_item_check).performClick();
    }

    /** The screen rebuilt as after a rotation; the screens it started hand their results to the new one. */
    static <T extends Activity> T rotate(T a) {
        @SuppressWarnings("unchecked") ActivityController<T> c = (ActivityController<T>) CONTROLLERS.get(a);
        T again = c.recreate().get();
        CONTROLLERS.put(again, c);
        STARTED_BY.put(again, STARTED_BY.remove(a));
        for (Object[] by : STARTED_BY.values()) if (by[0] == a) by[0] = again;
        return again;
    }
}
