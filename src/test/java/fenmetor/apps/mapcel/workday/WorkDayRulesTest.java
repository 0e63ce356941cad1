/*
 * Checks the rules that InitiateActivity and GetLocationActivity enforce before an event is sent:
 * the GPS and accuracy step, refusals with the message the user reads, distance checks at
 * check-in, required transaction fields, the processed mark, and the closing event sent when one
 * activity ends and another starts. Tests switch the checks on with Day.pref before opening the
 * screen. refused, immediate, send and change wrap the steps that repeat. Each result is compared
 * as Day.summary strings of "activity code", counted from a received-events size taken first.
 */
package fenmetor.apps.mapcel.workday;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDBHelper;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.PDIProcessedActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the work-day jobs rest on: check-in at a PDI or a branch, immediate transactions, closing events. */
@RunWith(RobolectricTestRunner.class)
public class WorkDayRulesTest {
    /** 0.00085° of latitude is about 94 m, 0.00095° about 106 m (a PDI with dismax 50 allows 100 m). */
    private static final double NEAR = 0.00085, PAST = 0.00095;

    /** OK on the screen; the refusal the user reads, with nothing started. */
    private static void refused(InitiateActivity screen, String message) {
        Day.click(screen, R.id.initiate_btnOk);
        assertEquals(message, Day.message());
        Day.answer(BUTTON_POSITIVE);
        // Nothing started for a result shows that the refusal came before the location step.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
    }

    /**
     * Position 1 is the first status after the spinner's default. The immediate-transaction checks
     * below need a status chosen.
     */
    private static void status(InitiateActivity screen, int position) {
        ((Spinner) screen.findViewById(R.id.initiate_cmbStatus)).setSelection(position);
    }

    /**
     * Opens its own data source, reads the processed flag of the PDI with this code in this
     * category, then closes it.
     */
    private static boolean processed(int category, String code) {
        PointOfInterestDS pdis = new PointOfInterestDS(Fixtures.app());
        pdis.open();
        boolean p = pdis.getPDIByCode(category, code).isProcessed();
        pdis.close();
        return p;
    }

    /** The location step: GPS off sends the user to the settings; a fix less accurate than 50 m is waited past. */
    @Test
    public void locationStep() throws Exception {
        MainActivity main = Day.main();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off in the shadow LocationManager, GetLocationActivity shows the
        // GPS-off message as soon as it opens.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Day.tap(main, "Iniciar en la calle");
        GetLocationActivity loc = Day.open(main, GetLocationActivity.class);
        assertTrue(Day.message().startsWith("El GPS de su teléfono está apagado"));
        Day.answer(BUTTON_POSITIVE);
        // Accepting the message opens the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(loc).getNextStartedActivity().getAction());
        Day.back(loc);
        // Backing out of the location step leaves the day unstarted.
        assertEquals("Iniciar día", Day.text(main, R.id.main_activity));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int before = Fixtures.received("events").size();
        Day.tap(main, "Iniciar en la calle");
        loc = Day.open(main, GetLocationActivity.class);
        // An 80 m fix is worse than the 50 m limit, so the label reads "HDOP: 80/50" and the
        // screen stays open.
        Fixtures.gpsFix(Day.LAT, Day.LON, 80f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HDOP: 80/50", Day.text(loc, R.id.lblQuality));
        assertFalse(loc.isFinishing());
        // After a second of looper time a 30 m fix arrives. Only this second fix, at 20.6692 with
        // hdop 30, is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fixtures.gpsFix(20.6692, Day.LON, 30f);
        Day.back(loc);
        Day.send(main);
        JSONObject at = Day.eventsSince(before).get(0).getJSONObject("location");
        assertEquals(20.6692, at.getDouble("latitude"), 1e-9);
        assertEquals(30, at.getDouble("hdop"), 1e-3);
    }

    @Test
    public void checkInAtPdi() throws Exception {
        MainActivity main = Day.started();
        // Forcing the PDI check-in and validating distance together produce the three refusals
        // below.
        Day.pref("FORCE_PDI_AF_CHECKIN", true);
        Day.pref("VALDISTPDI_CHECKIN", true);
        InitiateActivity screen = Day.change(main, "Llegué a una transacción");
        Day.type(screen, R.id.initiate_txtCode, "X999");
        // An unknown code is refused before any location is taken.
        refused(screen, "El PDI no existe y deberá crearlo para continuar.");
        Day.type(screen, R.id.initiate_txtCode, "C1002");
        // C1002 exists, but it is refused until its physical location is 'CF'.
        refused(screen, "Debe actualizar la ubicación física del PDI a 'CF' para continuar.");

        Day.type(screen, R.id.initiate_txtCode, "C1001");
        Day.click(screen, R.id.initiate_btnOk);
        // PAST puts the fix about 106 m north of 20.669, too far for this PDI, so the check-in is
        // refused after the location step.
        Day.locate(screen, 20.669 + PAST, -103.36);
        assertEquals("No puede iniciar la transacción (Check-in) alejado del PDI, acérquese. De ser necesario modifique "
                + "la ubicación del PDI. Su supervisor será notificado.", Day.message());
        Day.answer(BUTTON_POSITIVE);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // NEAR, about 94 m, is accepted. The street activity closes with 11 and the check-in is
        // sent as 4 C1001.
        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "4 C1001"), Day.summary(Day.ok(screen, 20.669 + NEAR, -103.36)));
    }

    @Test
    public void checkInAtBranch() throws Exception {
        MainActivity main = Day.main();
        Day.pref("VALDISTPDI_CHECKIN", true);
        // Appending S03 to the branch file before the screen opens makes spinner position 3 a
        // branch the user has no assignment for.
        File branches = new File(main.getFilesDir(), "Sucursales.xml");
        Files.write(branches.toPath(), new String(Files.readAllBytes(branches.toPath()), StandardCharsets.UTF_8)
                .replace("</sucursales>", "<sucursal name=\"S03\" value=\"Bodega Tlaquepaque\"/></sucursales>")
                .getBytes(StandardCharsets.UTF_8));
        Day.tap(main, "Iniciar en sucursal");
        InitiateActivity screen = Day.open(main, InitiateActivity.class);
        Spinner branch = screen.findViewById(R.id.initiate_cmbSucursal);
        branch.setSelection(3);
        refused(screen, "La sucursal no ha sido asignada, por favor solicítelo a su administrador.");

        branch.setSelection(1);
        Day.click(screen, R.id.initiate_btnOk);
        // Day.LAT/Day.LON lies away from S01, so the distance check refuses after locating.
        Day.locate(screen, Day.LAT, Day.LON);
        assertEquals("No puede iniciar a trabajar en la sucursal alejado de ella. acérquese.", Day.message());
        Day.answer(BUTTON_POSITIVE);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        assertEquals(Arrays.asList("1 S01"), Day.summary(Day.ok(screen, Day.S01_LAT, Day.S01_LON)));
    }

    @Test
    public void immediateTransactionFieldsAndProcessedMark() throws Exception {
        MainActivity main = Day.started();
        Day.pref("TRANS_FORCE_QUANTITY", true);
        Day.pref("TRANS_FORCE_TOTAL", true);
        InitiateActivity screen = Day.change(main, "Transacción inmediata");
        TextView quantity = screen.findViewById(R.id.initiate_txtQuantity);
        // TRANS_FORCE_QUANTITY gives the quantity field decimal number input.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, quantity.getInputType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.initiate_reqTotal).getVisibility());
        Day.type(screen, R.id.initiate_txtCode, "C1003");
        status(screen, 1);
        // Quantity is checked first, then total, so each refusal names one field.
        refused(screen, "El campo Cantidad es requerido.");
        Day.type(screen, R.id.initiate_txtQuantity, "2");
        refused(screen, "El campo Total es requerido.");
        Day.type(screen, R.id.initiate_txtTotal, "80");

        // "No": sent without the mark.
        Day.click(screen, R.id.initiate_btnOk);
        // "No" to the processed question still goes on to locate and send.
        Day.answer(BUTTON_NEGATIVE);
        // The street activity closes as 11, then the immediate transaction is sent as 8 C1003. The
        // next close carries this code.
        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "8 C1003"), Day.summary(send(screen)));
        assertFalse(processed(0, "C1003"));

        // "Si" for a PDI in several categories: the user marks it in one of them.
        screen = immediate(main, "C1001");
        Day.answer(BUTTON_POSITIVE);
        // C1001 is in several categories, so "Si" opens the category list.
        PDIProcessedActivity categories = Day.open(screen, PDIProcessedActivity.class);
        Day.tap(categories, R.id.lvItems, "Ruta lunes");
        categories.onBackPressed();
        // Both back steps return to InitiateActivity with "Ruta lunes" picked, which marks
        // category 3 but not category 1.
        Day.back(categories);
        assertEquals(Arrays.asList("11 C1003", "8 C1001"), Day.summary(send(screen)));
        assertTrue(processed(3, "C1001"));
        assertFalse(processed(1, "C1001"));

        // "Si" for a PDI in no category: nothing to mark, the event is still sent.
        new PointOfInterestDBHelper(main).getWritableDatabase().delete("CategoriesPdis", "ordPDI=?", new String[]{"104"});
        screen = immediate(main, "C1002");
        Day.answer(BUTTON_POSITIVE);
        // With no category to mark, no list opens and both events are still sent.
        assertEquals(Arrays.asList("11 C1001", "8 C1002"), Day.summary(send(screen)));
    }

    /** An immediate transaction at code, with its required fields, up to the "mark as processed" question. */
    private static InitiateActivity immediate(MainActivity main, String code) {
        InitiateActivity screen = Day.change(main, "Transacción inmediata");
        Day.type(screen, R.id.initiate_txtCode, code);
        status(screen, 1);
        // Quantity 1 and total 10 satisfy the required-field checks when the caller forces them.
        Day.type(screen, R.id.initiate_txtQuantity, "1");
        Day.type(screen, R.id.initiate_txtTotal, "10");
        Day.click(screen, R.id.initiate_btnOk);
        // The question appears only after every check passes, so the caller answers it next.
        assertEquals("Desea marcar este PDI como procesado en la categoría actual?", Day.message());
        return screen;
    }

    /** The location and the send after a confirmed question, back to Main; the events received. */
    private static List<JSONObject> send(InitiateActivity screen) throws Exception {
        // Counted before locating so that both the closing and the new event are returned.
        int before = Fixtures.received("events").size();
        Day.locate(screen, Day.LAT, Day.LON);
        Day.send(screen);
        // The caller's next Day.change starts from Main.
        Day.backToMain(screen);
        return Day.eventsSince(before);
    }

    /** Closing event, its status and transaction number, then the new event: "12 C1001 CY01 - Normal FI:88001 | 4 C1001". */
    private static String change(MainActivity main, String option, String code, double lat) throws Exception {
        InitiateActivity screen = Day.change(main, option);
        if (code != null) {
            Day.type(screen, R.id.initiate_txtCode, code);
        }
        // Day.ok returns the closing event first and the new one second.
        List<JSONObject> events = Day.ok(screen, lat, Day.LON);
        JSONObject close = events.get(0);
        // An empty code or transaction number leaves a double space. For example, "11
        // *EN-LA-CALLE*" + " " + "CT01 - Normal" + " " + "" + " | " + "5 " gives "11 *EN-LA-CALLE*
        // CT01 - Normal  | 5 ".
        return Day.summary(events.subList(0, 1)).get(0) + " " + close.getString("status") + " "
                + close.getString("transactionNumber") + " | " + Day.summary(events.subList(1, 2)).get(0);
    }

    @Test
    public void eachActivityClosesWithItsEvent() throws Exception {
        MainActivity main = Day.started();
        // Each change closes the activity before it with its own activity number and status.
        // Lunch, personal and rest start as 5, 6 and 17 with no code.
        assertEquals("11 *EN-LA-CALLE* CT01 - Normal  | 5 ", change(main, "Salí a COMER", null, Day.LAT));
        assertEquals("15  CC01 - Normal  | 6 ", change(main, "Salida PERSONAL", null, Day.LAT));
        assertEquals("14  CP01 - Normal  | 17 ", change(main, "Descansar", null, Day.LAT));

        InitiateActivity screen = Day.change(main, "Yendo a");
        Day.pickFolio(screen);
        List<JSONObject> events = Day.ok(screen, Day.LAT, Day.LON);
        // The rest closes as 18 with an empty code, so activity plus code is just "18".
        assertEquals("18", events.get(0).getString("activity") + events.get(0).getString("code"));
        assertEquals("CD01 - Normal", events.get(0).getString("status"));

        // The check-in takes the service order's code and number; its closing event keeps the number.
        screen = Day.change(main, "Llegué a una transacción");
        // The check-in takes the number of the folio picked on "Yendo a".
        assertEquals("FI:88001", Day.text(screen, R.id.initiate_txtTransNumber));
        events = Day.ok(screen, Day.LAT, Day.LON);
        // Both the closing event and the check-in carry FI:88001.
        assertEquals("FI:88001 FI:88001", events.get(0).getString("transactionNumber") + " " + events.get(1).getString("transactionNumber"));

        // Leaving a transaction far from its PDI asks first (automatic check-out); "No" sends nothing.
        screen = Day.change(main, "Yendo a");
        Day.type(screen, R.id.initiate_txtCode, "C1003");
        Day.click(screen, R.id.initiate_btnOk);
        // Leaving the transaction far from its PDI asks about an automatic check-out before
        // anything is sent.
        Day.locate(screen, Day.FAR_LAT, Day.LON);
        assertTrue(Day.message().startsWith("Se está haciendo un fin de transacción automático (check-out) y no estás en la ubicación del PDI o cliente."));
        Day.answer(BUTTON_NEGATIVE);
        // "No" starts nothing. The attempt is then repeated and answered "Si".
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        Day.click(screen, R.id.initiate_btnOk);
        Day.locate(screen, Day.FAR_LAT, Day.LON);
        // Counted before the answer, so the check-out close and the new event are both returned.
        int before = Fixtures.received("events").size();
        Day.answer(BUTTON_POSITIVE);
        Day.send(screen);
        Day.backToMain(screen);
        events = Day.eventsSince(before);
        // The check-in at C1001 closes as 13 and keeps FI:88001. The trip to C1003 starts as 3.
        assertEquals(Arrays.asList("13 C1001", "3 C1003"), Day.summary(events));
        assertEquals("CX01 - Normal FI:88001", events.get(0).getString("status") + " " + events.get(0).getString("transactionNumber"));

        // Ending the day closes the trip as 12 C1003 and sends 7 with no code.
        assertEquals("12 C1003 CY01 - Normal  | 7 ", change(main, "Terminar la jornada", null, Day.LAT));
    }
}
