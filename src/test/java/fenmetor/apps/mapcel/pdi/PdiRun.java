/*
 * Static helpers shared by the PDI tests, all working on the one Robolectric application. Setup
 * helpers produce a synced main screen and write preferences and database rows the way a sync or
 * the user would. Navigation helpers follow a child screen that another started and hand its
 * result back, sharing the STARTED map: next fills it and back empties it. Reading helpers flatten
 * rows, detail panels and popups into "|"-joined text, which the tests compare as strings. Most
 * actions idle the main looper afterwards, so work they post has run before anything is read.
 */
package fenmetor.apps.mapcel.pdi;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.PDIFieldControl;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.ListPDIsActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.PDIDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the PDI job tests share: a synced device, following screens, reading rows, menus and the map. */
final class PdiRun {
    private PdiRun() {
    }

    /**
     * The main screen opened after a sync from behind the licence check. With a current event (activity, code) when
     * code is not null, as starting the day or a check-in leaves it. The downloaded logo is removed: Robolectric's
     * legacy graphics (the only mode on Linux Arm) cannot decode an image file.
     */
    static MainActivity syncedMain(int activity, String code) throws Exception {
        Fixtures.signedIn();
        Fixtures.syncedToday();
        // A first main screen serves as the context the sync runs from.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.syncBehindLicence(first);
        new File(first.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png").delete();
        // With a code, the event becomes the current event data, and a Clone of it becomes the
        // current work data, both saved together.
        if (code != null) {
            State state = State.Load(first);
            DataHolder event = new DataHolder();
            event.setActivity(activity);
            event.setCode(code);
            state.setCurrentEventData(event);
            state.setCurrentWorkData(event.Clone());
            state.Save(first);
        }
        // A fresh main screen that starts from the state the sync and the event left.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void prefs(String key, Object value) {
        // Integers are stored as ints and every other value as a string. commit() writes
        // synchronously, so the next screen opened reads the new value.
        if (value instanceof Integer)
            PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putInt(key, (Integer) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putString(key, (String) value).commit();
    }

    static int currentCategory() {
        // -1 means no category has been stored.
        return PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).getInt("CATPDI_CURRENT_CATEGORY", -1);
    }

    /** The screen `from` started last, checked for its type and started as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The last start made for a result, with the intent that back needs later.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();   // the same start, in the list of all starts
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        // Remembers the starting intent so back can hand the child's result to the parent under
        // the same intent.
        STARTED.put(child, started.intent);
        return child;
    }

    /**
     * Maps each child screen to the intent that started it. next adds entries and back removes
     * them.
     */
    private static final Map<Activity, Intent> STARTED = new HashMap<>();

    /** Hands the result `child` finished with back to `parent`, as Android does. */
    static void back(Activity parent, Activity child) {
        // The child must have come from next, which put its intent in STARTED. Idling lets the
        // parent act on the result.
        shadowOf(parent).receiveResult(STARTED.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The options menu as the action bar shows it. */
    static Menu menu(Activity activity) {
        // Reads the menu from appcompat's action bar toolbar, where the options menu is shown.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static void choose(Activity activity, int itemId) {
        // Runs the item as if it had been chosen, then idles so work posted by the item has run.
        menu(activity).performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a dialog's button (android or androidx). */
    static void press(android.app.Dialog dialog, int which) {
        // Dialogs come from either the platform or androidx, and the two share no button API.
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each row of a list as its visible, non-empty texts joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter builds each row fresh with no recycled view, so rows that would be off
        // screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts and the "⋮" label of the more button are left out, so a row reads for
        // example "Ruta lunes|Visitados: 0/2".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !"⋮".contentEquals(((TextView) view).getText()))
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        // Walks children depth-first in their order, which fixes the order of the joined texts.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** A tap on the row that shows `text`. */
    static void tap(ListView list, String text) {
        List<String> rows = rows(list);
        // The first row containing the text is tapped, so a text that occurs in several rows taps
        // the earliest.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    static void tapMain(MainActivity main, String text) {
        // Taps a row of the main screen's option list.
        tap(main.findViewById(R.id.main_optionlist), text);
    }

    /** The rows of a detail panel, each "title|text". */
    static List<String> fields(Activity activity, int panelId) {
        ViewGroup panel = activity.findViewById(panelId);
        List<String> rows = new ArrayList<>();
        // One entry for each direct child of the panel.
        for (int i = 0; i < panel.getChildCount(); i++)
            rows.add(texts(panel.getChildAt(i)));
        return rows;
    }

    /** The icon button of the detail row titled `title`. */
    static ImageButton icon(Activity activity, int panelId, String title) {
        ViewGroup panel = activity.findViewById(panelId);
        for (int i = 0; i < panel.getChildCount(); i++)
            if (texts(panel.getChildAt(i)).startsWith(title + "|"))
                return ((PDIFieldControl) panel.getChildAt(i)).getIconButton();
        throw new AssertionError("no row " + title);
    }

    static int iconRes(ImageButton button) {
        // The resource id the drawable was created from, which lets a test tell the on and off
        // icons apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Taps the item `text` of the popup menu showing last. */
    static void popup(String text) {
        tap(popupList(), text);
    }

    private static ListView popupList() {
        // The popup is the window the window manager added last.
        ShadowWindowManagerImpl windows = Shadow.extract(Fixtures.app().getSystemService(android.view.WindowManager.class));
        List<View> views = windows.getViews();
        return findList((ViewGroup) views.get(views.size() - 1));
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView)
                return (ListView) child;
            // Searches depth-first and returns the first ListView found, or null when there is
            // none.
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null)
                return findList((ViewGroup) child);
        }
        return null;
    }

    static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives in a callback. An array holds it, and idling runs the callback before
        // the map is returned.
        fragment.getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker whose title matches exactly.
        for (Marker m : map.getMarkers())
            if (m.getTitle().equals(title))
                return m;
        throw new AssertionError("no marker " + title);
    }

    static List<String> markerTitles(GoogleMap map, boolean visibleOnly) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers())
            if (!visibleOnly || m.isVisible())
                titles.add(m.getTitle());
        return titles;
    }

    static void mark(int catId, int pdiId, boolean processed) {
        PointOfInterestDS ds = new PointOfInterestDS(Fixtures.app());
        ds.open();
        ds.setProcessed(catId, pdiId, processed);
        ds.close();
    }

    /** A processed flag as stored (category 0: processed in any category). */
    static boolean stored(int catId, int pdiId) {
        PointOfInterestDS ds = new PointOfInterestDS(Fixtures.app());
        ds.open();
        // Category 0 reports whether the PDI is processed in any category.
        boolean processed = ds.getPDIById(catId, pdiId).isProcessed();
        ds.close();
        return processed;
    }

    static void search(ListPDIsActivity screen, String text, int rows) {
        ((SearchView) screen.findViewById(R.id.svSearch)).setQuery(text, false);
        ListView list = screen.findViewById(R.id.lvItems);
        // Filtering does not finish at once, so the helper waits until the list holds the expected
        // count of rows.
        Fixtures.waitFor(() -> list.getAdapter().getCount() == rows);
    }

    /**
     * Map tools live on toolBar1, not on the action bar. No idle follows, so the tests read the
     * effect right away.
     */
    static void mapTool(ListPDIsActivity screen, int itemId) {
        ((Toolbar) screen.findViewById(R.id.toolBar1)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps the row's "⋮" and returns the popup's items. */
    static List<String> options(ListPDIsActivity list, String code) {
        ListView lv = list.findViewById(R.id.lvItems);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (rows(lv).get(i).contains("PDI: " + code + "|")) {
                // Scrolling the row into view gives it a child view. That child's index is the
                // position minus the first visible position.
                lv.setSelection(i);
                ShadowLooper.idleMainLooper();
                lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.ibtnMore).performClick();
                ShadowLooper.idleMainLooper();
                // Idling lets the popup show before its items are read.
                return rows(popupList());
            }
        throw new AssertionError("no PDI " + code);
    }

    static PDIDetailActivity details(ListPDIsActivity list, String code) {
        // Opens the row's popup and taps "Detalles", then follows the detail screen it starts.
        options(list, code);
        popup("Detalles");
        return next(list, PDIDetailActivity.class);
    }

    /** A PDI as a sync stores it: a copy of PDI 102 (S02) under another id, code and name, without contacts. */
    static void addPdi(int id, String code, String name, double lat, double lon) {
        PointOfInterestDS ds = new PointOfInterestDS(Fixtures.app());
        ds.open();
        // Category 0 fetches the PDI without a category filter. The copy keeps S02's other stored
        // fields, such as its address.
        PointOfInterestDS.PDI pdi = ds.getPDIById(0, 102);
        pdi.setId(id);
        pdi.setCode(code);
        pdi.setName(name);
        pdi.setLatitude(lat);
        pdi.setLongitude(lon);
        pdi.getContacts().clear();
        ds.insert(pdi);
        ds.close();
    }

    /** A category as a sync stores one that lists no PDIs. */
    static void addEmptyCategory(int id, String name) {
        PointOfInterestDS.Category category = new PointOfInterestDS.Category();
        category.setId(id);
        category.setName(name);
        // An empty code, as a category stored without one.
        category.setCode("");
        PointOfInterestDS ds = new PointOfInterestDS(Fixtures.app());
        ds.open();
        ds.insert(category);
        ds.close();
    }
}
