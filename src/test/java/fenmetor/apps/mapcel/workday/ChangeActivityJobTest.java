/*
 * Drives the work day through activity changes from the main screen, each test starting a day in
 * the street with Day.started and then following the screens Day opens until results reach the
 * main screen again. Most tests use Day.ok to press OK, take a fix and send, then read back the
 * event bodies the server recorded after the count taken before the OK. Each change is checked on
 * three sides: the events received, the main screen's labels and options, and the State loaded
 * afterwards.
 */
package fenmetor.apps.mapcel.workday;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.NewActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-15: changing activity from the main screen, each change sending its closing event and its new event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsPhone.class)
public class ChangeActivityJobTest {

    /**
     * Builds a State from the application context with State.Load on every call.
     */
    private static State state() {
        return State.Load(Fixtures.app());
    }

    /**
     * Covers the required-code dialog, picking a service order as the code, the text message and
     * folio confirmation sent with the change, and the navigation prompt and map button that
     * follow it.
     */
    @Test
    public void onTheWayToServiceOrderAndNavigate() throws Exception {
        MainActivity main = Day.started();
        InitiateActivity screen = Day.change(main, "Yendo a");
        Day.click(screen, R.id.initiate_btnOk);
        assertEquals("El campo código es requerido.", Day.message());
        // Dismisses the required-code dialog; the screen stays open, so the folio can still be
        // picked on it.
        Day.answer(BUTTON_POSITIVE);

        // Day.pickFolio chooses the first code option, then the C1001 row in the folio list, and
        // hands that result back to this screen.
        Day.pickFolio(screen);
        assertEquals("C1001", Day.text(screen, R.id.initiate_txtCode));
        assertFalse(screen.findViewById(R.id.initiate_txtTransNumber).isEnabled());
        ((Spinner) screen.findViewById(R.id.initiate_cmbStatus)).setSelection(1);
        List<JSONObject> events = Day.ok(screen, Day.LAT, Day.LON);

        // Two events per change: the first carries the street code left by the day's start, and
        // the second carries the new activity and its code.
        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "3 C1001"), Day.summary(events));
        assertEquals("CT01 - Normal", events.get(0).getString("status"));
        assertEquals("YA02 - Tráfico pesado", events.get(1).getString("status"));
        assertEquals("FI:88001", events.get(1).getString("transactionNumber"));
        // Day.dataSent reverses getAll, so the day-start row comes first, followed by the two rows
        // from this change, all marked sent.
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* true", "11 *EN-LA-CALLE* true", "3 C1001 true"), Day.dataSent());
        // Only the last multipart message is read, and its parts are joined before comparing them
        // with the full text.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("3387654321", sms.getDestinationAddress());
        assertEquals("Su pedido 450123 de Distribuidora del Norte va en camino.", String.join("", sms.getParts()));
        assertEquals("SMS Folio b2b enviado", ShadowToast.getTextOfLatestToast());
        List<String> transit = Fixtures.received("transit");
        // The last line received on the transit channel is the confirmation; its body pairs route
        // 12 with folio 88001.
        JSONObject confirm = new JSONObject(transit.get(transit.size() - 1)).getJSONObject("body");
        assertEquals(12, confirm.getLong("routeId"));
        assertEquals(88001, confirm.getLong("folioId"));

        assertEquals("YENDO A", Day.text(main, R.id.main_activity));
        assertTrue(Day.text(main, R.id.main_activity_details).startsWith("C1001 | Abarrotes La Esperanza | "));
        assertEquals(3, state().getCurrentEventData().getActivity());
        // The PDI code is kept in the default preferences under this key.
        assertEquals("C1001", PreferenceManager.getDefaultSharedPreferences(main).getString("CATPDI_LAST_PDI_CODE", ""));

        // Job 15: the prompt after the change, then the map button.
        assertEquals("¿Desea iniciar la navegación hacia el PDI: Abarrotes La Esperanza?", Day.message());
        // Saying yes to the navigation prompt starts a view intent on the main screen itself, with
        // no screen started for a result, so getNextStartedActivity reads it.
        Day.answer(BUTTON_POSITIVE);
        Intent geo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo query uses the PDI's stored position, 20.669000,-103.360000, not the fix at
        // Day.LAT/LON of 20.6691,-103.3601.
        assertEquals("geo:0,0?q=20.669000,-103.360000", geo.getDataString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibtnMap).getVisibility());
        Day.click(main, R.id.ibtnMap);
        assertEquals("geo:0,0?q=20.669000,-103.360000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Arriving at a transaction after heading to a PDI, with both check-in preferences turned on
     * only after the first change.
     */
    @Test
    public void arriveAtTransaction() throws Exception {
        MainActivity main = Day.started();
        InitiateActivity screen = Day.change(main, "Yendo a");
        Day.type(screen, R.id.initiate_txtCode, "C1003");
        Day.ok(screen, Day.LAT, Day.LON);
        // These preferences are written after the first change has been sent, so they affect only
        // the arrival.
        Day.pref("FORCE_PDI_AF_CHECKIN", true);
        Day.pref("VALDISTPDI_CHECKIN", true);

        screen = Day.change(main, "Llegué a una transacción");
        // The arrival screen starts out with the code from the activity being left.
        assertEquals("C1003", Day.text(screen, R.id.initiate_txtCode));
        // The fix, 20.6851,-103.3351, is not Day.LAT/LON, and the change still produces two
        // events.
        List<JSONObject> events = Day.ok(screen, 20.6851, -103.3351);

        // The closing event carries C1003, the code of the activity being left, instead of the
        // street code that the earlier closing events carry.
        assertEquals(Arrays.asList("12 C1003", "4 C1003"), Day.summary(events));
        assertEquals("CY01 - Normal", events.get(0).getString("status"));
        assertEquals("TR01 - Venta realizada", events.get(1).getString("status"));
        assertEquals("TRANSACCION", Day.text(main, R.id.main_activity));
        assertEquals(4, state().getCurrentEventData().getActivity());
        assertEquals("Tienda Don Pepe", state().getCurrentEventData().getPdiName());
    }

    @Test
    public void immediateTransactionMarksPdiProcessed() throws Exception {
        MainActivity main = Day.started();
        InitiateActivity screen = Day.change(main, "Transacción inmediata");
        Day.type(screen, R.id.initiate_txtCode, "C1002");
        Day.type(screen, R.id.initiate_txtTransNumber, "T-77");
        Day.type(screen, R.id.initiate_txtQuantity, "3");
        Day.type(screen, R.id.initiate_txtTotal, "150.50");
        // The status is required (the stand-in's TRNS_STATUS_REQUIRED): the placeholder is the harmless mistake.
        Day.click(screen, R.id.initiate_btnOk);
        assertEquals("El campo Estatus es requerido.", Day.message());
        Day.answer(BUTTON_POSITIVE);

        ((Spinner) screen.findViewById(R.id.initiate_cmbStatus)).setSelection(2);
        // The count is taken here rather than inside Day.ok, because a confirmation dialog comes
        // between OK and the location step, so the same steps are done by hand.
        int before = Fixtures.received("events").size();
        Day.click(screen, R.id.initiate_btnOk);
        assertEquals("Desea marcar este PDI como procesado en la categoría actual?", Day.message());
        Day.answer(BUTTON_POSITIVE);
        Day.locate(screen, 20.6599, -103.3497);
        Day.send(screen);
        Day.backToMain(screen);

        List<JSONObject> events = Day.eventsSince(before);
        // Code C1002 travels with activity 8; the first event is again the street closing event.
        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "8 C1002"), Day.summary(events));
        JSONObject sale = events.get(1);
        assertEquals("TI02 - Cobranza inmediata", sale.getString("status"));
        assertEquals("T-77", sale.getString("transactionNumber"));
        assertEquals("3", sale.getString("quantity"));
        assertEquals("150.50", sale.getString("total"));
        // The PDI store is opened to read the processed flag and closed again once it has been
        // read.
        PointOfInterestDS pdis = new PointOfInterestDS(main);
        pdis.open();
        assertTrue(pdis.getPDIByCode(1, "C1002").isProcessed());
        pdis.close();
        // The main label reads TRABAJANDO even though the state holds activity 8.
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        assertEquals(8, state().getCurrentEventData().getActivity());
    }

    @Test
    public void mealBreak() throws Exception {
        MainActivity main = Day.started();
        InitiateActivity screen = Day.change(main, "Salí a COMER");
        // A meal has no code, so the code panel is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.initiate_pnlCode).getVisibility());
        Day.type(screen, R.id.initiate_txtComments, "Comida en ruta");
        List<JSONObject> events = Day.ok(screen, Day.LAT, Day.LON);

        // The code is empty, so the summary for the meal event ends in "5 " with a trailing space.
        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "5 "), Day.summary(events));
        assertEquals("CO01 - Normal", events.get(1).getString("status"));
        assertEquals("Comida en ruta", events.get(1).getString("comments"));
        assertEquals("COMER", Day.text(main, R.id.main_activity));
        assertTrue(Day.text(main, R.id.main_activity_details).startsWith("COMIDA | "));
        assertEquals(5, state().getCurrentEventData().getActivity());
    }

    @Test
    public void backToWorkAtBranch() throws Exception {
        MainActivity main = Day.started();
        String work = state().getCurrentWorkData().getId();
        InitiateActivity screen = Day.change(main, "Volver a trabajar en SUCURSAL");
        assertEquals("S01 - Matriz Guadalajara", ((Spinner) screen.findViewById(R.id.initiate_cmbSucursal)).getSelectedItem());
        // The fix is taken at branch S01's coordinates.
        List<JSONObject> events = Day.ok(screen, Day.S01_LAT, Day.S01_LON);

        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "9 S01"), Day.summary(events));
        assertEquals("RT01 - Normal", events.get(1).getString("status"));
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        // The event was sent as activity 9, but the state now holds activity 2.
        assertEquals(2, state().getCurrentEventData().getActivity());
        assertEquals("S01", state().getCurrentEventData().getCode());
        assertEquals(work, state().getCurrentWorkData().getId());
    }

    @Test
    public void backToWorkInTheStreet() throws Exception {
        MainActivity main = Day.started();
        // The change to rest is sent through Day.ok, and its events are ignored.
        Day.ok(Day.change(main, "Descansar"), Day.LAT, Day.LON);
        // Counting starts after the rest, so only the events of the return are gathered.
        int before = Fixtures.received("events").size();
        Day.tap(main, "Cambiar de actividad");
        NewActivity next = Day.open(main, NewActivity.class);
        // This option has no capture screen: the option screen itself starts the location step and
        // the send.
        Day.tap(next, R.id.newactivity_optionlist, "Volver a trabajar en CALLE");
        Day.locate(next, Day.LAT, Day.LON);
        Day.send(next);
        Day.backToMain(next);

        List<JSONObject> events = Day.eventsSince(before);
        // Both the closing event and the return event are numbered differently from the change
        // events; the rest event carries an empty code.
        assertEquals(Arrays.asList("18 ", "16 *EN-LA-CALLE*"), Day.summary(events));
        assertEquals("RCOK - Normal", events.get(1).getString("status"));
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        assertEquals(2, state().getCurrentEventData().getActivity());
        // The state's position is the fix just taken, compared to within 1e-9.
        assertEquals(Day.LAT, state().getCurrentEventData().getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void endOfDay() throws Exception {
        MainActivity main = Day.started();
        // The work id is saved to check it against the id sent in the closing event.
        String work = state().getCurrentWorkData().getId();
        InitiateActivity screen = Day.change(main, "Terminar la jornada");
        ((Spinner) screen.findViewById(R.id.initiate_cmbStatus)).setSelection(1);
        List<JSONObject> events = Day.ok(screen, Day.LAT, Day.LON);

        assertEquals(Arrays.asList("11 *EN-LA-CALLE*", "7 "), Day.summary(events));
        assertEquals("TT02 - Ruta incompleta", events.get(1).getString("status"));
        assertEquals(work, events.get(1).getString("id"));
        // After the day ends, the state holds neither a current event nor current work.
        assertNull(state().getCurrentEventData());
        assertNull(state().getCurrentWorkData());
        assertEquals("Iniciar día", Day.text(main, R.id.main_activity));
        // The main screen offers both ways to start a day again, and the option to change activity
        // is gone.
        List<String> options = Day.options(main, R.id.main_optionlist);
        assertTrue(options.containsAll(Arrays.asList("Iniciar en sucursal", "Iniciar en la calle")));
        assertFalse(options.contains("Cambiar de actividad"));
    }
}
