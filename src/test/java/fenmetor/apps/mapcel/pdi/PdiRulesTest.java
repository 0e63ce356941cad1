/*
 * Robolectric tests that drive the PDI screens the way a user does, through the shared helpers in
 * PdiRun. Each test first builds a synced device with syncedMain and sets preferences such as the
 * current category or the last code. It then opens screens, taps rows and menu items, and reads
 * back row texts, menu state, map markers and stored processed flags. The database and preferences
 * persist from one step of a test to the next, so the order of steps inside a test matters. A
 * child screen is followed with next and answered with back, in that order.
 */
package fenmetor.apps.mapcel.pdi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.screens.ChangeCategoryActivity;
import fenmetor.apps.mapcel.screens.CodeOptionsActivity;
import fenmetor.apps.mapcel.screens.ContactDetailActivity;
import fenmetor.apps.mapcel.screens.ListCategoriesActivity;
import fenmetor.apps.mapcel.screens.ListPDIsActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.PDIDetailActivity;

import static fenmetor.apps.mapcel.pdi.PdiRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules jobs 21-26 rest on: category filtering, sort orders, search, processed flags, code options, details. */
@RunWith(RobolectricTestRunner.class)
public class PdiRulesTest {

    /**
     * Builds and resumes the activity. A null intent becomes a plain explicit intent for the type,
     * so screens that read no extras can be opened with null.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent != null ? intent : new Intent(Fixtures.app(), type)).setup().get();
    }

    private static PDIDetailActivity detail(int pdiId) {
        // The detail screen takes the PDI to show from the "ID" extra.
        return open(PDIDetailActivity.class, new Intent(Fixtures.app(), PDIDetailActivity.class).putExtra("ID", pdiId));
    }

    private static List<String> codes(ListPDIsActivity screen) {
        List<String> codes = new ArrayList<>();
        for (String row : rows(screen.findViewById(R.id.lvItems))) {
            // The code is the text after "PDI: " up to the next "|". A row reading "...|PDI:
            // C1003|Tienda..." gives "C1003".
            String code = row.substring(row.indexOf("PDI: ") + 5);
            codes.add(code.substring(0, code.indexOf('|')));
        }
        return codes;
    }

    /** The current category filters the list (in route order) and the code options; another one applies to the list only. */
    @Test
    public void categoryFiltersListAndCodeOptions() throws Exception {
        // A null code leaves no current event, so only the category preference shapes what the
        // list shows.
        syncedMain(0, null);
        // Category 3 is the one whose title, checked below, reads "Ruta lunes".
        prefs("CATPDI_CURRENT_CATEGORY", 3);
        // The controller is kept so the same screen can be recreated later, as a rotation would.
        ActivityController<ListPDIsActivity> screen = Robolectric.buildActivity(ListPDIsActivity.class).setup();
        ListPDIsActivity list = screen.get();
        assertEquals(" Listado PDI: Ruta lunes", list.getTitle().toString());
        // Route order inside category 3 puts C1003 before C1001.
        assertEquals(Arrays.asList("C1003", "C1001"), codes(list));
        // With no last code, "PDI siguiente" is the first PDI of the current category's list,
        // numbered 1. Here that is C1003, not C1001 as in the full list.
        assertEquals("PDI siguiente|1 - C1003|Tienda Don Pepe|Calle Hidalgo 77, Santa Teresita. Guadalajara. Jalisco. CP: 44600",
                rows(open(CodeOptionsActivity.class, null).findViewById(R.id.codeoptions_optionlist)).get(1));

        choose(list, R.id.mnChangeCategory);
        ChangeCategoryActivity change = next(list, ChangeCategoryActivity.class);
        // Each category shows its visited count over its PDI count, and every count is 0 because
        // nothing has been marked yet.
        assertEquals(Arrays.asList("Clientes|Visitados: 0/3", "Ruta lunes|Visitados: 0/2", "Sucursales|Visitados: 0/2",
                "Todas las categorías"), rows(change.findViewById(R.id.lvItems)));
        tap(change.findViewById(R.id.lvItems), "Sucursales");
        // The picked category comes back as an activity result, so it must be handed to the list
        // before the list is read.
        back(list, change);
        assertEquals(" Listado PDI: Sucursales", list.getTitle().toString());
        assertEquals(Arrays.asList("S01", "S02"), codes(list));
        // The pick filters the list only: the stored current category is still 3, and the menu now
        // offers a way back to it.
        assertEquals(3, currentCategory());
        assertTrue(menu(list).findItem(R.id.mnCurrentCategory).isVisible());
        // a rotation keeps the other category and the way back to the current one
        list = screen.recreate().get();
        // Idling lets work posted by the recreated screen finish before its rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("S01", "S02"), codes(list));
        assertTrue(menu(list).findItem(R.id.mnCurrentCategory).isVisible());
        choose(list, R.id.mnCurrentCategory);
        // The current category's list returns, and the way-back item hides again.
        assertEquals(Arrays.asList("C1003", "C1001"), codes(list));
        assertFalse(menu(list).findItem(R.id.mnCurrentCategory).isVisible());

        // A current category kept by sync with no PDIs left: not offered, and its list and map are empty.
        addEmptyCategory(9, "Vacía");
        // Category 9 exists but lists no PDI, as a sync can leave it.
        prefs("CATPDI_CURRENT_CATEGORY", 9);
        ListView categories = open(ListCategoriesActivity.class, null).findViewById(R.id.lvCategories);
        // Category 9 adds no row, so the count stays at 4.
        assertEquals(4, categories.getAdapter().getCount());
        list = open(ListPDIsActivity.class, null);
        // The title carries no category name.
        assertEquals(" Listado PDI: ", list.getTitle().toString());
        assertEquals(0, ((ListView) list.findViewById(R.id.lvItems)).getAdapter().getCount());
        choose(list, R.id.mnShowMap);
        // Zoom to fit on a map with no markers must run without failing and still leave the map
        // empty.
        mapTool(list, R.id.mnZoomToFit);
        assertTrue(map(list).getMarkers().isEmpty());
    }

    /** Sort by code, name, route and distance (PDIs without coordinates last); no location falls back to route. */
    @Test
    public void sortOrders() throws Exception {
        syncedMain(0, null);
        // A0001 has coordinates 0,0, which these tests treat as no position. It is added after the
        // sync, and in route order it comes last.
        addPdi(106, "A0001", "Zona sin mapa", 0, 0);
        ListPDIsActivity list = open(ListPDIsActivity.class, null);
        List<String> route = Arrays.asList("C1001", "C1002", "S01", "S02", "C1003", "A0001");
        assertEquals(route, codes(list));
        choose(list, R.id.mnSortCode);
        // Sorting by code compares the strings, so "A0001" comes before "C1001" and "C1003" comes
        // before "S01".
        assertEquals(Arrays.asList("A0001", "C1001", "C1002", "C1003", "S01", "S02"), codes(list));
        assertTrue(menu(list).findItem(R.id.mnSortCode).isChecked());
        choose(list, R.id.mnSortRoute);
        assertEquals(route, codes(list));

        // A GPS fix near the PDIs, after which the rows show distances.
        Fixtures.gpsFix(20.7210, -103.3915, 10);
        // The fix arrives asynchronously, so the test waits until row 3 shows a distance in
        // metres.
        Fixtures.waitFor(() -> rows(list.findViewById(R.id.lvItems)).get(3).contains(" m|"));
        choose(list, R.id.mnSortDistance);
        // Nearest first. A0001 has no coordinates and stays last.
        assertEquals(Arrays.asList("S02", "C1001", "S01", "C1003", "C1002", "A0001"), codes(list));
        // The second-nearest PDI is far enough to be shown in kilometres.
        assertTrue(rows(list.findViewById(R.id.lvItems)).get(1).contains(" km|"));

        mapTool(list, R.id.mnLocation);
        // After the location tool, the list goes back to route order without distances and the
        // distance sort is hidden. This is the fallback for a missing location.
        assertEquals(route, codes(list));
        assertFalse(rows(list.findViewById(R.id.lvItems)).get(0).contains(" km|"));
        assertFalse(menu(list).findItem(R.id.mnSortDistance).isVisible());
    }

    /** Search by name, code or address in any case hides the other rows and markers; no match leaves none. Map moves. */
    @Test
    public void searchFiltersRowsAndMarkers() throws Exception {
        syncedMain(0, null);
        ListPDIsActivity list = open(ListPDIsActivity.class, null);
        choose(list, R.id.mnShowMap);
        GoogleMap map = map(list);
        // The upper-case query still matches a name. The last argument is the row count that
        // search waits for.
        search(list, "FARMACIA", 1);
        assertEquals(Arrays.asList("C1002"), codes(list));
        // Marker titles read "<route number>. PDI: <code>", and only C1002's marker stays visible.
        assertEquals(Arrays.asList("2. PDI: C1002"), markerTitles(map, true));
        // A code match, ignoring case: "s0" matches both S01 and S02.
        search(list, "s0", 2);
        assertEquals(Arrays.asList("S01", "S02"), codes(list));
        // An address match.
        search(list, "analco", 1);
        assertEquals(Arrays.asList("C1002"), codes(list));
        // With no match, no marker stays visible.
        search(list, "xyz", 0);
        assertTrue(markerTitles(map, true).isEmpty());
        // An empty query brings back all five rows.
        search(list, "", 5);
        assertEquals(5, markerTitles(map, true).size());

        // "Mostrar en mapa" is offered only while the map shows; it opens the PDI's info window.
        assertEquals(Arrays.asList("Detalles", "Mostrar en mapa"), options(list, "C1003"));
        // Taps the popup item that options opened on C1003's row.
        popup("Mostrar en mapa");
        assertEquals("5. PDI: C1003", map.getInfoWindowMarker().getTitle());
        // The camera centres on C1003, at latitude 20.685.
        assertEquals(20.685, map.getCameraPosition().target.latitude, 1e-9);
        mapTool(list, R.id.mnZoomToFit);   // back to all markers: the centre of their bounds
        // Zoom to fit centres on the middle of the markers' latitude bounds: (20.6598 + 20.7214) /
        // 2 = 20.6906.
        assertEquals((20.6598 + 20.7214) / 2, map.getCameraPosition().target.latitude, 1e-9);
        // Choosing the map item again hides the map, so the row's popup drops "Mostrar en mapa".
        choose(list, R.id.mnShowMap);
        assertEquals(Arrays.asList("Detalles"), options(list, "C1003"));
    }

    /** Marks in the current category, in a PDI's only category, in no category; category 0 keeps "visited anywhere". */
    @Test
    public void processedFlags() throws Exception {
        // The main screen is kept for the second sync further down.
        MainActivity main = syncedMain(0, null);
        prefs("CATPDI_CURRENT_CATEGORY", 1);
        PDIDetailActivity detail = detail(103);
        // Marking with current category 1 sets the flag in category 1 and in category 0
        // ("processed anywhere"). It leaves category 3, another category of PDI 103, unmarked.
        icon(detail, R.id.pnlMain, "Clave").performClick();
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(stored(1, 103), stored(3, 103), stored(0, 103)));
        // A second click clears the mark in every category again.
        icon(detail, R.id.pnlMain, "Clave").performClick();
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(stored(1, 103), stored(3, 103), stored(0, 103)));
        // The icon now shows its off drawable.
        assertEquals(R.drawable.ic_close_24_off, iconRes(icon(detail, R.id.pnlMain, "Clave")));

        // Category 0: C1002's only category is Clientes; the list's map then shows it green, the others red.
        prefs("CATPDI_CURRENT_CATEGORY", 0);
        ListPDIsActivity list = open(ListPDIsActivity.class, null);
        choose(list, R.id.mnShowMap);
        // Opens C1002's detail through the "Detalles" item of its row popup.
        detail = details(list, "C1002");
        icon(detail, R.id.pnlMain, "Clave").performClick();
        // With category 0 current, no picker screen starts, because C1002 belongs to one category
        // only and that category takes the mark.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        assertTrue(stored(1, 104));
        // The detail finishes and its result goes back to the list before the map is read.
        detail.finish();
        back(list, detail);
        GoogleMap map = map(list);
        // A processed PDI's marker is green; the others stay red.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker(map, "2. PDI: C1002").getIconHue(), 0f);
        assertEquals(BitmapDescriptorFactory.HUE_RED, marker(map, "1. PDI: C1001").getIconHue(), 0f);

        // Reset of Clientes: "Cancelar" keeps the marks; "Reiniciar" clears them, a mark in Ruta lunes stays.
        mark(3, 103, true);
        // PDI 103 is now marked in both its categories, so the reset of Clientes can be seen to
        // clear only that category's marks.
        mark(1, 103, true);
        ListCategoriesActivity categories = open(ListCategoriesActivity.class, null);
        // Selects Clientes as the category to reset.
        tap(categories.findViewById(R.id.lvCategories), "Clientes");
        choose(categories, R.id.mnResetProcessed);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored(1, 104));
        choose(categories, R.id.mnResetProcessed);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the reset, C1002 is unmarked everywhere. PDI 103 stays marked in Ruta lunes (3),
        // so category 0 still reports it as processed.
        assertEquals(Arrays.asList(false, false, false, true, true),
                Arrays.asList(stored(1, 104), stored(0, 104), stored(1, 103), stored(3, 103), stored(0, 103)));

        // Another sync keeps the marks of the PDIs still in their category.
        Fixtures.syncBehindLicence(main);
        // The mark in category 3 survives the new sync.
        assertTrue(stored(3, 103));

        // A PDI in no category has nothing to mark; one without code shows no "Clave" row.
        prefs("CATPDI_CURRENT_CATEGORY", 0);
        // A0001 is stored with no category, so it has nothing to mark.
        addPdi(106, "A0001", "Zona sin mapa", 0, 0);
        detail = detail(106);
        icon(detail, R.id.pnlMain, "Clave").performClick();
        // Clicking its "Clave" icon starts nothing and stores no mark.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        assertFalse(stored(0, 106));
        addPdi(107, "", "Sin clave", 0, 0);
        // An empty code removes the "Clave" row, so "Nombre" is the first row.
        assertEquals("Nombre|Sin clave", fields(detail(107), R.id.pnlMain).get(0));
    }

    /** Current and next PDI from the last code (any case); "Ninguno" rows do nothing. */
    @Test
    public void codeOptions() throws Exception {
        syncedMain(0, null);
        // Each case holds a last code, the expected "actual" row and the expected "siguiente" row.
        // Lookup ignores case, so "c1002" finds C1002. An empty or unknown code has no current
        // PDI, and its next PDI is the first in route order. The last PDI, C1003, has no next one.
        String[][] cases = {
                {"", "PDI actual|Ninguno", "PDI siguiente|1 - C1001"},
                {"c1002", "PDI actual|2 - C1002", "PDI siguiente|3 - S01"},
                {"C1003", "PDI actual|5 - C1003", "PDI siguiente|Ninguno"},
                {"X999", "PDI actual|Ninguno", "PDI siguiente|1 - C1001"}};
        for (String[] c : cases) {
            prefs("CATPDI_LAST_PDI_CODE", c[0]);
            List<String> rows = rows(open(CodeOptionsActivity.class, null).findViewById(R.id.codeoptions_optionlist));
            // The code is the assertion message, so a failing case names itself.
            assertTrue(c[0], rows.get(0).startsWith(c[1]));
            assertTrue(c[0], rows.get(1).startsWith(c[2]));
        }
        CodeOptionsActivity options = open(CodeOptionsActivity.class, null);
        ListView rows = options.findViewById(R.id.codeoptions_optionlist);
        // A "Ninguno" row must not close the screen.
        tap(rows, "PDI actual|Ninguno");
        assertFalse(options.isFinishing());
        // The last code is still "X999" from the loop, so the next PDI is C1001, and its code is
        // returned in the "CODE" extra.
        tap(rows, "PDI siguiente");
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals("C1001", shadowOf(options).getResultIntent().getStringExtra("CODE"));
    }

    /** Two PDIs of one name keep their own contacts. */
    @Test
    public void pdisOfOneNameKeepTheirContacts() {
        // Works on the database directly, with no sync and no screen.
        PointOfInterestDS ds = new PointOfInterestDS(Fixtures.app());
        ds.open();
        for (int id = 1; id <= 2; id++) {
            PointOfInterestDS.PDI pdi = new PointOfInterestDS.PDI();
            pdi.setId(id);
            pdi.setName("Abarrotes Lupita");
            // The contact id starts at the PDI id and steps by 2 up to 4, so PDI 1 gets contacts 1
            // and 3, and PDI 2 gets contacts 2 and 4.
            for (int conId = id; conId <= 4; conId += 2) {
                PointOfInterestDS.Contact contact = new PointOfInterestDS.Contact();
                contact.setId(conId);
                pdi.getContacts().add(contact);
            }
            ds.insert(pdi);
        }
        List<PointOfInterestDS.PDI> pdis = ds.getPdis();
        ds.close();
        assertEquals(2, pdis.size());
        // The first PDI keeps exactly its own two contacts, not all four sharing the name.
        assertEquals(2, pdis.get(0).getContacts().size());
    }

    /** A confirmed address opens the map at once, an unconfirmed one asks ("Cancelar" opens nothing); one contact opens directly. */
    @Test
    public void detailMapAndSingleContact() throws Exception {
        syncedMain(0, null);
        PDIDetailActivity confirmed = detail(105);
        icon(confirmed, R.id.pnlMain, "Domicilio").performClick();
        // A confirmed address opens a geo URI at once. It carries the coordinates to six decimals
        // and the name with spaces turned into "+".
        assertEquals("geo:20.685000,-103.335000?q=20.685000,-103.335000(Tienda+Don+Pepe)",
                shadowOf(confirmed).getNextStartedActivity().getDataString());

        PDIDetailActivity unconfirmed = detail(104);
        icon(unconfirmed, R.id.pnlMain, "Domicilio").performClick();
        // An unconfirmed address asks first, and "Cancelar" starts nothing.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(unconfirmed).getNextStartedActivity());

        // With only one contact, the "Contactos" row opens that contact directly.
        icon(unconfirmed, R.id.pnlFields, "Contactos").performClick();
        ContactDetailActivity contact = next(unconfirmed, ContactDetailActivity.class);
        assertEquals(Arrays.asList("Nombre|Jorge Castillo", "Puesto|Encargado de compras"), fields(contact, R.id.pnlMain));
        assertEquals(Arrays.asList("Correo electrónico|compras@farmsanmiguel.example", "Fijo|(33) 36190202"),
                fields(contact, R.id.pnlFields));
    }
}
