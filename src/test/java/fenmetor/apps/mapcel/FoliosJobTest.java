/*
 * Drives the service-order (folio) screens end to end under Robolectric, each test starting from
 * Flow.main(), which signs in, marks today's sync done and runs the sync steps against the stub
 * server, leaving two folios, C1001 and C1002, in the precapture database. Navigation goes through
 * Flow: a tap's started screen is opened with Flow.next, and its result is handed back with
 * Flow.back. After each action the main looper is idled so posted work has run before anything is
 * asserted. Some tests rewrite the Folios or Commons tables through PrecaptureDBHelper to reach
 * cases the synced data lacks.
 */
package fenmetor.apps.mapcel;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.ListFoliosActivity;
import fenmetor.apps.mapcel.screens.ListPrecaptureActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.NewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 43-45: service orders (folios): list, search, filter, sort, map; capture a folio's form; pick a folio's PDI. */
@RunWith(RobolectricTestRunner.class)
public class FoliosJobTest {

    @Test
    public void job43_serviceOrders() throws Exception {
        MainActivity main = Flow.main();
        ListFoliosActivity list = FormSteps.folios(main);
        List<String> rows = Flow.rows(list, R.id.listfolios_list);
        assertEquals(2, rows.size());
        // Flow.rows joins a row's visible texts with " | ", so the PDI label and the store name
        // match as one string.
        assertTrue(rows.get(0), rows.get(0).contains("0/2") && rows.get(0).contains("PDI: [CF] C1001 | Abarrotes La Esperanza"));
        // search
        ((androidx.appcompat.widget.SearchView) list.findViewById(R.id.svSearch)).setQuery("farmacia", false);
        // Idles so any work the query change posts has run before the rows are recounted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Flow.rows(list, R.id.listfolios_list).size());
        ((androidx.appcompat.widget.SearchView) list.findViewById(R.id.svSearch)).setQuery("", false);
        ShadowLooper.idleMainLooper();
        // filter processed: mark 5001 processed, show only unprocessed
        Flow.tapRow(list, R.id.listfolios_list, 0);
        // Row 0 is folio 5001; marking it processed and pressing back finishes its screen, and
        // Flow.back returns the result so the list reloads with that state.
        ListPrecaptureActivity folio = Flow.next(list, ListPrecaptureActivity.class);
        folio.findViewById(R.id.btnProcessed).performClick();
        folio.onBackPressed();
        Flow.back(folio);
        // The filter item toggles: the first click leaves only the unprocessed folio, the second
        // shows both again.
        shadowOf(list).clickMenuItem(R.id.mnFilterProcessed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Flow.rows(list, R.id.listfolios_list).size());
        shadowOf(list).clickMenuItem(R.id.mnFilterProcessed);
        ShadowLooper.idleMainLooper();
        // the map, and sorting before the first fix (nothing happens)
        shadowOf(list).clickMenuItem(R.id.mnSort);
        shadowOf(list).clickMenuItem(R.id.mnShowMap);
        ShadowLooper.idleMainLooper();
        assertTrue(Flow.rows(list, R.id.listfolios_list).get(0).contains("C1001"));
        GoogleMap map = map(list);
        // One marker per folio, since both have coordinates here.
        assertEquals(2, map.getMarkers().size());
        // sort by distance from a fix next to the second folio
        Fixtures.gpsFix(20.6598, -103.3496, 20);
        ShadowLooper.idleMainLooper();
        shadowOf(list).clickMenuItem(R.id.mnSort);
        ShadowLooper.idleMainLooper();
        rows = Flow.rows(list, R.id.listfolios_list);
        assertTrue(rows.get(0), rows.get(0).contains("C1002") && rows.get(0).contains(" m"));
        // a marker tap selects its own folio (also after the sort), and the route goes there
        map.clickMarker(map.getMarkers().stream().filter(m -> m.getTitle().contains("C1002")).findFirst().get());
        ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolBar1)).getMenu().performIdentifierAction(R.id.mnMap, 0);
        // The route intent must name the marker's folio ("Farmacia"), not whatever now sits at the
        // old row position.
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().contains("Farmacia"));
        // back to the route order
        shadowOf(list).clickMenuItem(R.id.mnSort);
        ShadowLooper.idleMainLooper();
        assertTrue(Flow.rows(list, R.id.listfolios_list).get(0).contains("C1001"));
    }

    @Test
    public void job43_foliosWithoutCoordinatesOnTheMap() throws Exception {
        MainActivity main = Flow.main();
        android.database.sqlite.SQLiteDatabase db = new fenmetor.apps.mapcel.model.PrecaptureDBHelper(main).getWritableDatabase();
        // Zeroed coordinates count as none: the map then gets no markers, zoom-to-fit must cope
        // with an empty set, and the list still shows both folios.
        db.execSQL("UPDATE Folios SET folPdiLatitude = 0, folPdiLongitude = 0");
        db.close();
        ListFoliosActivity list = FormSteps.folios(main);
        shadowOf(list).clickMenuItem(R.id.mnShowMap);
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolBar1)).getMenu().performIdentifierAction(R.id.mnZoomToFit, 0);
        assertEquals(0, map(list).getMarkers().size());
        assertEquals(2, Flow.rows(list, R.id.listfolios_list).size());
    }

    @Test
    public void job43_sortsWithAFolioWithoutCoordinatesOrWithNoFolios() throws Exception {
        MainActivity main = Flow.main();
        android.database.sqlite.SQLiteDatabase db = new fenmetor.apps.mapcel.model.PrecaptureDBHelper(main).getWritableDatabase();
        // Only C1001 loses its position, so a distance sort must put the folio with coordinates
        // first and the one without after it.
        db.execSQL("UPDATE Folios SET folPdiLatitude = 0, folPdiLongitude = 0 WHERE folPdiCode = 'C1001'");
        ListFoliosActivity list = FormSteps.folios(main);
        Fixtures.gpsFix(20.6598, -103.3496, 20);
        ShadowLooper.idleMainLooper();
        shadowOf(list).clickMenuItem(R.id.mnSort);
        ShadowLooper.idleMainLooper();
        List<String> rows = Flow.rows(list, R.id.listfolios_list);
        assertTrue(rows.toString(), rows.get(0).contains("C1002") && rows.get(1).contains("C1001"));
        // a circular sort still on when no folio is left
        db.execSQL("DELETE FROM Folios");
        db.close();
        // The stored circular sort type is read when a new list screen is created, which must then
        // report that no folios exist instead of failing on an empty list.
        AppSteps.prefs().edit().putString("FOLIOS_SORT_TYPE", "CIR").commit();
        org.robolectric.Robolectric.buildActivity(ListFoliosActivity.class, list.getIntent()).setup();
        assertEquals("No hay formas precapturadas", Flow.message());
    }

    static GoogleMap map(ListFoliosActivity list) throws Exception {
        // Reads the screen's private map by reflection; the tests call this only after mnShowMap
        // was clicked.
        Field f = ListFoliosActivity.class.getDeclaredField("_map");
        f.setAccessible(true);
        return (GoogleMap) f.get(list);
    }

    @Test
    public void job44_captureAFoliosPrefilledForm() throws Exception {
        MainActivity main = Flow.main();
        // a check-in form of a folio needs a check-in at the folio's PDI
        ListFoliosActivity list = FormSteps.folios(main);
        // Row 1 is C1002; its check-in form is refused without a check-in at that PDI, and the
        // screen stays open.
        Flow.tapRow(list, R.id.listfolios_list, 1);
        ListPrecaptureActivity other = Flow.next(list, ListPrecaptureActivity.class);
        Flow.tapRowWith(other, R.id.lvItems, "Inventario en anaquel");
        assertEquals("Para capturar la forma 'Inventario en anaquel' es necesario que inicie una transacción (Check-in) "
                + "con el código de PDI: 'C1002'.", Flow.message());
        assertFalse(other.isFinishing());
        // a prefilled time that is no time leaves the field empty, also on a device in Mexico's time zone
        android.database.sqlite.SQLiteDatabase db = new fenmetor.apps.mapcel.model.PrecaptureDBHelper(main).getWritableDatabase();
        // Prefills folio 5001's HORA_ENTREGA with text that is no time, which the form must show
        // as empty.
        db.execSQL("INSERT INTO Commons VALUES (5001, 'HORA_ENTREGA', 'pendiente')");
        db.close();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is restored in finally, so a failed assertion cannot leave Mexico
        // City's zone set for later tests in the same JVM.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Mexico_City"));
        DynamicFormActivity df;
        try {
            df = FormSteps.captureFromFolio(main, 0, "Entrega de pedido");
            FormSteps.sign(df, "Firma de recibido");
            // With the time empty, sending stops at the required-field message; BUTTON_POSITIVE
            // dismisses it.
            Flow.tap(df, "Enviar");
            assertEquals("El campo 'Hora de entrega' es obligatorio, por favor ingréselo.", Flow.message());
            Flow.press(android.content.DialogInterface.BUTTON_POSITIVE);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // The other prefilled fields keep the folio's values.
        assertEquals("C1001", Flow.field(df, "Clave del cliente").getText().toString());
        assertEquals("450123", Flow.field(df, "Número de pedido").getText().toString());
        assertEquals("46", Flow.field(df, "Artículos a entregar").getText().toString());
        assertEquals("1 opción seleccionada", Flow.field(df, "Forma de pago").getText().toString());
        // Once the time is filled, sending succeeds and the form returns RESULT_OK.
        FormSteps.date(df, "Hora de entrega");
        FormSteps.send(df);
        assertEquals(Activity.RESULT_OK, shadowOf(df).getResultCode());
        PrecaptureDS ds = new PrecaptureDS(df);
        ds.open();
        PrecaptureDS.Folio f = ds.getActiveFolios().get(0);
        ds.close();
        // The first active folio must then have exactly one form marked as sent.
        int sent = 0;
        for (PrecaptureDS.Form form : f.getForms()) sent += form.isSent() ? 1 : 0;
        assertEquals(1, sent);
    }

    @Test
    public void job45_pickAFoliosPdiForAnEvent() throws Exception {
        // Starts with a current event of activity 2 and code S01, as a check-in leaves it.
        MainActivity main = Flow.main(2, "S01");
        Flow.tapRowWith(main, R.id.main_optionlist, "Cambiar de actividad");
        NewActivity change = Flow.next(main, NewActivity.class);
        Flow.tapRowWith(change, R.id.newactivity_optionlist, "Yendo a");
        InitiateActivity initiate = Flow.next(change, InitiateActivity.class);
        // The code options dialog's item 0 opens the folio list for a result.
        initiate.findViewById(R.id.initiate_btnCodeOptions).performClick();
        Flow.pickItem(0);
        ListFoliosActivity list = Flow.next(initiate, ListFoliosActivity.class);
        Flow.tapRow(list, R.id.listfolios_list, 1);
        // Picking C1002 finishes the list; the initiate screen then fills the code and the folio's
        // transaction number, and locks the number against edits.
        Flow.back(list);
        assertEquals("C1002", ((EditText) initiate.findViewById(R.id.initiate_txtCode)).getText().toString());
        EditText number = initiate.findViewById(R.id.initiate_txtTransNumber);
        assertEquals("FI:88002", number.getText().toString());
        assertFalse(number.isEnabled());
    }
}
