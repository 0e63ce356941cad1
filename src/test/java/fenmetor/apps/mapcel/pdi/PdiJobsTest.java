/*
 * Tests the PDI jobs from the main screen with the PdiRun helpers. Each test starts from
 * syncedMain and follows screens with next, tap and back. It reads list rows and detail fields as
 * strings, and checks visited flags through stored. Started intents are read from the shadow
 * activity to check the geo and dial URIs that the screens build.
 */
package fenmetor.apps.mapcel.pdi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.screens.CodeOptionsActivity;
import fenmetor.apps.mapcel.screens.ContactDetailActivity;
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.ListCategoriesActivity;
import fenmetor.apps.mapcel.screens.ListContactsActivity;
import fenmetor.apps.mapcel.screens.ListPDIsActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.NewActivity;
import fenmetor.apps.mapcel.screens.PDIDetailActivity;
import fenmetor.apps.mapcel.screens.PDIProcessedActivity;

import static fenmetor.apps.mapcel.pdi.PdiRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-26 run from the main screen on the PDIs, categories and contacts a sync from the stand-in leaves. */
@RunWith(RobolectricTestRunner.class)
public class PdiJobsTest {
    /**
     * Geo URI that the map tool must open for C1003: latitude and longitude to six decimals,
     * repeated in the query with the PDI's name as the label.
     */
    private static final String DON_PEPE_GEO = "geo:20.685000,-103.335000?q=20.685000,-103.335000(Tienda+Don+Pepe)";

    /** Job 21: choose the current category, then reset its visits. */
    @Test
    public void chooseCategoryAndResetVisits() throws Exception {
        MainActivity main = syncedMain(0, null);
        mark(1, 103, true);   // C1001 visited in Clientes, as job 25 leaves it
        choose(main, R.id.mnCategories);
        ListCategoriesActivity screen = next(main, ListCategoriesActivity.class);
        ListView list = screen.findViewById(R.id.lvCategories);
        // Each category shows its visited count over its PDIs; Clientes reads 1/3 because of the
        // mark above.
        assertEquals(Arrays.asList("Clientes|Visitados: 1/3", "Ruta lunes|Visitados: 0/2", "Sucursales|Visitados: 0/2",
                "Todas las categorías"), rows(list));
        // The reset option stays hidden until a category is chosen.
        assertFalse(menu(screen).findItem(R.id.mnResetProcessed).isVisible());

        tap(list, "Clientes");
        // Tapping Clientes makes category 1 the current one and shows the reset option.
        assertEquals(1, currentCategory());
        assertTrue(menu(screen).findItem(R.id.mnResetProcessed).isVisible());

        choose(screen, R.id.mnResetProcessed);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // After the reset, Clientes reads 0/3, and the flag is cleared under both category 1 and
        // category 0.
        assertEquals("Clientes|Visitados: 0/3", rows(list).get(0));
        assertFalse(stored(1, 103));
        assertFalse(stored(0, 103));
    }

    /** Job 22: the PDI list, its search, a sort and the map, whose marker leads to the right PDI. */
    @Test
    public void browsePdis() throws Exception {
        MainActivity main = syncedMain(0, null);
        tapMain(main, "Listado PDI");
        ListPDIsActivity screen = next(main, ListPDIsActivity.class);
        assertEquals(" Listado PDI: TODAS", screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.lvItems);
        // Five PDIs are listed under all categories.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1. PDI: C1001|[CF] Abarrotes La Esperanza|Calle Morelos 1234 A, Americana. Guadalajara. Jalisco. CP: 44160",
                rows(list).get(0));

        // Searching "zapopan" leaves only S02, which matches in its address. The empty search
        // after it brings back all five rows.
        search(screen, "zapopan", 1);
        assertEquals(Arrays.asList("4. PDI: S02|[CF] Sucursal Zapopan|Av. Vallarta 5100, Jardines Vallarta. Zapopan. Jalisco. CP: 45027"),
                rows(list));
        search(screen, "", 5);

        choose(screen, R.id.mnShowMap);
        GoogleMap map = map(screen);
        // Marker titles carry the list number and the code, in list order.
        assertEquals(Arrays.asList("1. PDI: C1001", "2. PDI: C1002", "3. PDI: S01", "4. PDI: S02", "5. PDI: C1003"),
                markerTitles(map, true));

        choose(screen, R.id.mnSortCode);
        // Sorting by code moves C1003 to the third row, but it keeps the number 5.
        assertTrue(rows(list).get(2).startsWith("5. PDI: C1003"));
        // Clicking C1003's marker selects it, so the map tool opens that PDI's geo URI.
        map.clickMarker(marker(map, "5. PDI: C1003"));
        mapTool(screen, R.id.mnMap);
        assertEquals(DON_PEPE_GEO, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** Job 23: on the way to a PDI, its code is picked from the PDI options' full list. */
    @Test
    public void pickPdiCode() throws Exception {
        MainActivity main = syncedMain(2, "*EN-LA-CALLE*");
        // With C1001 stored as the last PDI code, the options show C1001 as the current PDI and
        // C1002 as the next one.
        prefs("CATPDI_LAST_PDI_CODE", "C1001");
        tapMain(main, "Cambiar de actividad");
        NewActivity change = next(main, NewActivity.class);
        tap(change.findViewById(R.id.newactivity_optionlist), "Yendo a");
        InitiateActivity initiate = next(change, InitiateActivity.class);
        initiate.findViewById(R.id.initiate_btnCodeOptions).performClick();
        AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(which).clickOnItem(1);   // "Listado de PDIs"
        CodeOptionsActivity options = next(initiate, CodeOptionsActivity.class);
        ListView rows = options.findViewById(R.id.codeoptions_optionlist);
        assertEquals(Arrays.asList(
                "PDI actual|1 - C1001|Abarrotes La Esperanza|Calle Morelos 1234 A, Americana. Guadalajara. Jalisco. CP: 44160",
                "PDI siguiente|2 - C1002|Farmacia San Miguel|Av. Revolución 890, Analco. Guadalajara. Jalisco. CP: 44450",
                "Ver el listado de PDIs"), rows(rows));

        tap(rows, "Ver el listado de PDIs");
        ListPDIsActivity list = next(options, ListPDIsActivity.class);
        tap(list.findViewById(R.id.lvItems), "PDI: C1003");
        // Backing out of the list and the options hands the chosen code, C1003, back to
        // InitiateActivity's code field.
        back(options, list);
        back(initiate, options);
        assertEquals("C1003", ((android.widget.TextView) initiate.findViewById(R.id.initiate_txtCode)).getText().toString());
    }

    /** Job 24: the appointment's details from the main screen, and its unconfirmed location on the map. */
    @Test
    public void viewPdiDetails() throws Exception {
        MainActivity main = syncedMain(4, "C1002");
        tapMain(main, "Detalles de la cita");
        PDIDetailActivity detail = next(main, PDIDetailActivity.class);
        assertEquals(" Detalles: C1002", detail.getTitle().toString());
        assertEquals(Arrays.asList("Clave|C1002", "Nombre|Farmacia San Miguel",
                "Domicilio|Av. Revolución 890, Analco. Guadalajara. Jalisco. CP: 44450"), fields(detail, R.id.pnlMain));
        assertEquals(Arrays.asList("Dirección confirmada|NC: No confirmada", "Observaciones domicilio|Ubicación por confirmar",
                "Contactos|1 contacto", "Estatus|Activo"), fields(detail, R.id.pnlFields));

        // An unconfirmed address asks before opening the map; the positive answer opens the geo
        // URI.
        icon(detail, R.id.pnlMain, "Domicilio").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Esta ubicación no está confirmada"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        Intent geo = shadowOf(detail).getNextStartedActivity();
        assertEquals("geo:20.659800,-103.349600?q=20.659800,-103.349600(Farmacia+San+Miguel)", geo.getDataString());
    }

    /** Job 25: a PDI in two categories marked visited in one of them, from its details in the list. */
    @Test
    public void markPdiVisited() throws Exception {
        MainActivity main = syncedMain(0, null);
        tapMain(main, "Listado PDI");
        ListPDIsActivity list = next(main, ListPDIsActivity.class);
        PDIDetailActivity detail = details(list, "C1001");
        // Before marking, the Clave icon shows the off drawable.
        assertEquals(R.drawable.ic_close_24_off, iconRes(icon(detail, R.id.pnlMain, "Clave")));

        icon(detail, R.id.pnlMain, "Clave").performClick();
        PDIProcessedActivity perCategory = next(detail, PDIProcessedActivity.class);
        ListView rows = perCategory.findViewById(R.id.lvItems);
        assertEquals(Arrays.asList("Clientes|Visitados: 0/3", "Ruta lunes|Visitados: 0/2"), rows(rows));
        tap(rows, "Ruta lunes");
        // Tapping Ruta lunes marks C1001 there, so its count goes from 0/2 to 1/2.
        assertEquals("Ruta lunes|Visitados: 1/2", rows(rows).get(1));
        // The activity finishes before back, so the detail screen resumes and redraws its icon as
        // on.
        perCategory.finish();
        back(detail, perCategory);
        assertEquals(R.drawable.ic_check_24_on, iconRes(icon(detail, R.id.pnlMain, "Clave")));
        // The flag is set under category 3 and category 0, but not under category 1 (Clientes).
        assertTrue(stored(3, 103));
        assertFalse(stored(1, 103));
        assertTrue(stored(0, 103));
    }

    /** Job 26: a PDI's contacts, and one contact's details. */
    @Test
    public void viewContacts() throws Exception {
        MainActivity main = syncedMain(0, null);
        tapMain(main, "Listado PDI");
        PDIDetailActivity detail = details(next(main, ListPDIsActivity.class), "C1001");
        // C1001 has two contacts.
        assertTrue(fields(detail, R.id.pnlFields).contains("Contactos|2 contactos"));
        icon(detail, R.id.pnlFields, "Contactos").performClick();
        ListContactsActivity contacts = next(detail, ListContactsActivity.class);
        assertEquals(" Contactos: C1001", contacts.getTitle().toString());
        ListView rows = contacts.findViewById(R.id.lvItems);
        assertEquals(Arrays.asList("Rosa María Díaz|Propietaria|Celular: 12345678", "Pedro Díaz|Encargado|Celular: 87654321"),
                rows(rows));

        tap(rows, "Rosa María Díaz");
        ContactDetailActivity contact = next(contacts, ContactDetailActivity.class);
        assertEquals(" Contacto: Rosa María Díaz", contact.getTitle().toString());
        assertEquals(Arrays.asList("Nombre|Rosa María Díaz", "Puesto|Propietaria"), fields(contact, R.id.pnlMain));
        assertEquals(Arrays.asList("Correo electrónico|rosa.diaz@correo.example", "Observaciones|Atiende por las mañanas",
                "Celular|(33) 12345678", "Fijo|(33) 38251122"), fields(contact, R.id.pnlFields));
        icon(contact, R.id.pnlFields, "Celular").performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the digits of the shown mobile number: "(33) 12345678" becomes
        // tel:3312345678.
        assertEquals("tel:3312345678", dial.getDataString());
    }
}
