/*
 * Covers reports made within the current activity: an intermediate status report, entering and
 * leaving a building, and door-to-door visits. Each one opens its screen from the main options
 * after Day.started, goes through OK, the location step and the send, and hands its result back to
 * the main screen with Day.back. The events the server recorded after a saved count are then
 * checked, along with the State and the main options.
 */
package fenmetor.apps.mapcel.workday;

import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.CambaceoActivity;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.MediumStateActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18: reports within the current activity (intermediate status, building, door-to-door visits). */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {

    @Test
    public void intermediateStatusReport() throws Exception {
        MainActivity main = Day.started();
        String current = State.Load(Fixtures.app()).getCurrentEventData().getId();
        int before = Fixtures.received("events").size();
        Day.tap(main, "Rep. estatus intermedio");
        MediumStateActivity screen = Day.open(main, MediumStateActivity.class);
        // The screen starts out with the current code and activity label.
        assertEquals("*EN-LA-CALLE*", Day.text(screen, R.id.mediumstate_txtCode));
        assertEquals("TRABAJANDO", Day.text(screen, R.id.mediumstate_txtActAsoc));
        ((Spinner) screen.findViewById(R.id.mediumstate_cmbStatus)).setSelection(1);
        Day.type(screen, R.id.mediumstate_txtComments, "Ruta con retraso");
        Day.click(screen, R.id.mediumstate_btnOk);
        Day.locate(screen, Day.LAT, Day.LON);
        Day.send(screen);
        // Day.back is enough here, because main started the report screen itself.
        Day.back(screen);

        List<JSONObject> events = Day.eventsSince(before);
        assertEquals(Arrays.asList("10 *EN-LA-CALLE*"), Day.summary(events));
        JSONObject report = events.get(0);
        assertEquals(current, report.getString("id"));
        // The report carries the associated activity, 2, while its own activity number is 10.
        assertEquals(2, report.getInt("activityAsoc"));
        assertEquals("IN02 - Incidencia en ruta", report.getString("status"));
        assertEquals("Ruta con retraso", report.getString("comments"));
        // The sticky battery broadcast from Day.main gives a level of 80 on a scale of 100, and
        // the report sends 80.0.
        assertEquals(80.0, report.getDouble("batteryLevel"), 0);
        // The report adds one DataSent row after the day-start row, and both are sent.
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* true", "10 *EN-LA-CALLE* true"), Day.dataSent());
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
    }

    @Test
    public void enterAndLeaveBuilding() throws Exception {
        MainActivity main = Day.started();
        int before = Fixtures.received("events").size();
        Day.tap(main, "Ingresar a edificio");
        MediumStateActivity screen = Day.open(main, MediumStateActivity.class);
        // The building screen starts out with its fixed entry code.
        assertEquals("*INGRESANDO EDIFICIO*", Day.text(screen, R.id.mediumstate_txtCode));
        Day.click(screen, R.id.mediumstate_btnOk);
        Day.locate(screen, Day.LAT, Day.LON);
        Day.send(screen);
        Day.back(screen);
        assertTrue(State.Load(Fixtures.app()).isInsideBuilding());
        // While inside, the main options switch to "Salir de edificio".
        assertTrue(Day.options(main, R.id.main_optionlist).contains("Salir de edificio"));

        // Inside, the position is the building's: no fix is waited for.
        Day.tap(main, "Salir de edificio");
        screen = Day.open(main, MediumStateActivity.class);
        Day.click(screen, R.id.mediumstate_btnOk);
        // The location screen is handed back without calling Fixtures.gpsFix.
        Day.back(Day.open(screen, GetLocationActivity.class));
        Day.send(screen);
        Day.back(screen);

        List<JSONObject> events = Day.eventsSince(before);
        assertEquals(Arrays.asList("10 *INGRESANDO EDIFICIO*", "10 *SALIENDO EDIFICIO*"), Day.summary(events));
        // Entering and leaving both carry the same event id.
        assertEquals(events.get(0).getString("id"), events.get(1).getString("id"));
        // Each report sends the inside flag as it stood before that report: false on entry, true
        // on leaving.
        assertFalse(events.get(0).getBoolean("insideBuilding"));
        assertTrue(events.get(1).getBoolean("insideBuilding"));
        // The leaving report's latitude is the entry fix, Day.LAT.
        assertEquals(Day.LAT, events.get(1).getJSONObject("location").getDouble("latitude"), 1e-9);
        assertFalse(State.Load(Fixtures.app()).isInsideBuilding());
        List<String> options = Day.options(main, R.id.main_optionlist);
        assertTrue(options.contains("Ingresar a edificio"));
        assertFalse(options.contains("Salir de edificio"));
    }

    @Test
    public void doorToDoorVisits() throws Exception {
        MainActivity main = Day.started();
        int before = Fixtures.received("events").size();
        Day.tap(main, "Cambaceo");
        CambaceoActivity screen = Day.open(main, CambaceoActivity.class);
        // Pressing OK with no status picked shows a message and starts no location screen.
        Day.click(screen, R.id.mediumstate_btnOk);
        assertEquals("Por favor seleccione un estatus.", Day.message());
        Day.answer(BUTTON_POSITIVE);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        Day.tap(screen, R.id.mediumstate_liststatus, "IN01");
        Day.type(screen, R.id.mediumstate_txtComments, "Casa 14: interesado");
        Day.click(screen, R.id.mediumstate_btnOk);
        Day.locate(screen, Day.LAT, Day.LON);
        Day.send(screen);
        // After a send, the visit screen stays open with its comments cleared and no status
        // checked, ready for the next visit.
        assertFalse(screen.isFinishing());
        assertEquals("", Day.text(screen, R.id.mediumstate_txtComments));
        assertEquals(ListView.INVALID_POSITION, ((ListView) screen.findViewById(R.id.mediumstate_liststatus)).getCheckedItemPosition());

        List<JSONObject> events = Day.eventsSince(before);
        assertEquals(Arrays.asList("10 *EN-LA-CALLE*"), Day.summary(events));
        assertEquals("IN01 - Reporte de avance", events.get(0).getString("status"));
        assertEquals("Casa 14: interesado", events.get(0).getString("comments"));
        // The visit is linked to the current activity, 2.
        assertEquals(2, events.get(0).getInt("activityAsoc"));

        // a rotation while the location is taken keeps the report
        Day.tap(screen, R.id.mediumstate_liststatus, "IN01");
        Day.type(screen, R.id.mediumstate_txtComments, "Casa 20: sin interés");
        Day.click(screen, R.id.mediumstate_btnOk);
        GetLocationActivity loc = Day.open(screen, GetLocationActivity.class);
        // Day.rotate moves the pending location result onto the rebuilt screen, so Day.back(loc)
        // delivers it there.
        screen = Day.rotate(screen);
        // The fix comes in only after the rotation.
        Fixtures.gpsFix(Day.LAT, Day.LON, 12f);
        Day.back(loc);
        Day.send(screen);
        // The second visit keeps the comment that was typed before the rotation.
        assertEquals("Casa 20: sin interés", Day.eventsSince(before).get(1).getString("comments"));

        // Cancel closes the screen, and Day.back then returns control to main.
        Day.click(screen, R.id.mediumstate_btnCancel);
        Day.back(screen);
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        // Each visit adds its own sent row after the day-start row.
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* true", "10 *EN-LA-CALLE* true", "10 *EN-LA-CALLE* true"), Day.dataSent());
    }
}
