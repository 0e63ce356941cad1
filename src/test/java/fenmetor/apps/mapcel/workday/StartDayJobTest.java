/*
 * Drives the work-day start through MainActivity under Robolectric and checks what reaches the
 * fixtures' server, the main screen and the saved State. Each test begins at Day.main(), taps a
 * start option and either fills InitiateActivity and confirms it with a position through Day.ok,
 * or locates and sends directly for the street start. Events come back as JSON, and Day.summary
 * reduces each one to "activity code".
 */
package fenmetor.apps.mapcel.workday;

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
import fenmetor.apps.mapcel.screens.InitiateActivity;
import fenmetor.apps.mapcel.screens.ListSucursalesActivity;
import fenmetor.apps.mapcel.screens.MainActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 46: starting the work day at a branch (picked in the spinner or from the list) or in the street. */
@RunWith(RobolectricTestRunner.class)
public class StartDayJobTest {

    @Test
    public void startAtBranch() throws Exception {
        MainActivity main = Day.main();
        Day.tap(main, "Iniciar en sucursal");
        InitiateActivity screen = Day.open(main, InitiateActivity.class);
        Spinner branch = screen.findViewById(R.id.initiate_cmbSucursal);
        // With no selection made, the spinner shows the first real branch, so position 0 is the
        // empty entry that the next step selects.
        assertEquals("S01 - Matriz Guadalajara", branch.getSelectedItem());

        // The harmless mistake: no branch chosen.
        branch.setSelection(0);
        Day.click(screen, R.id.initiate_btnOk);
        assertEquals("Por favor seleccione una sucursal.", Day.message());
        Day.answer(BUTTON_POSITIVE);
        // A null here shows that the refusal stopped before any location screen was started for a
        // result.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // Position 1 is S01 again. Status position 1 is the one that comes out as "IT02 - Inicio
        // con retraso" in the sent event.
        branch.setSelection(1);
        ((Spinner) screen.findViewById(R.id.initiate_cmbStatus)).setSelection(1);
        Day.type(screen, R.id.initiate_txtComments, "Apertura de almacén");
        // The fix is placed at S01's own coordinates, which keeps the check-in inside the branch
        // distance tested in WorkDayRulesTest.
        List<JSONObject> events = Day.ok(screen, Day.S01_LAT, Day.S01_LON);

        // One event with activity 1 and code S01.
        assertEquals(Arrays.asList("1 S01"), Day.summary(events));
        JSONObject start = events.get(0);
        assertEquals("IT02 - Inicio con retraso", start.getString("status"));
        assertEquals("Apertura de almacén", start.getString("comments"));
        assertEquals(Day.S01_LAT, start.getJSONObject("location").getDouble("latitude"), 1e-9);
        // Each dataSent entry adds a third field to the summary; here it is true for the single
        // start event.
        assertEquals(Arrays.asList("1 S01 true"), Day.dataSent());
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        assertTrue(Day.text(main, R.id.main_activity_details).startsWith("S01 | "));
        assertTrue(Day.options(main, R.id.main_optionlist).contains("Cambiar de actividad"));
        State state = State.Load(Fixtures.app());
        // The event sent carries activity 1, but the saved current event holds activity 2. The
        // work data's id is the id of the start event that was sent.
        assertEquals(2, state.getCurrentEventData().getActivity());
        assertEquals(start.getString("id"), state.getCurrentWorkData().getId());
    }

    @Test
    public void startInTheStreet() throws Exception {
        MainActivity main = Day.main();
        // Counting the received events first lets eventsSince return only the ones this start
        // sends.
        int before = Fixtures.received("events").size();
        Day.tap(main, "Iniciar en la calle");
        // The street start has no InitiateActivity: the position is given on Main, then Main
        // sends.
        Day.locate(main, Day.LAT, Day.LON);
        Day.send(main);

        List<JSONObject> events = Day.eventsSince(before);
        assertEquals(Arrays.asList("1 *EN-LA-CALLE*"), Day.summary(events));
        // No status was chosen, so the default "IT01 - Normal" is sent.
        assertEquals("IT01 - Normal", events.get(0).getString("status"));
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* true"), Day.dataSent());
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        assertTrue(Day.text(main, R.id.main_activity_details).startsWith("*EN-LA-CALLE* | "));
        State state = State.Load(Fixtures.app());
        assertEquals(2, state.getCurrentEventData().getActivity());
        assertEquals(2, state.getCurrentWorkData().getActivity());
    }

    @Test
    public void pickBranchFromList() throws Exception {
        MainActivity main = Day.main();
        Day.tap(main, "Iniciar en sucursal");
        InitiateActivity screen = Day.open(main, InitiateActivity.class);
        // The list path is open only while this button is shown.
        assertTrue(screen.findViewById(R.id.initiate_btnCodeOptions).isShown());
        Day.click(screen, R.id.initiate_btnCodeOptions);
        ListSucursalesActivity list = Day.open(screen, ListSucursalesActivity.class);
        assertEquals(Arrays.asList("S01 - Matriz Guadalajara", "S02 - Sucursal Zapopan"),
                Day.options(list, R.id.listsucursales_optionlist));
        // The entry whose text holds S02 is tapped. Going back returns that pick to
        // InitiateActivity, which then selects it in the spinner.
        Day.tap(list, R.id.listsucursales_optionlist, "S02");
        Day.back(list);

        assertEquals("S02 - Sucursal Zapopan", ((Spinner) screen.findViewById(R.id.initiate_cmbSucursal)).getSelectedItem());
        // A fix at these coordinates is accepted for S02 and gives one activity-1 event with that
        // code.
        assertEquals(Arrays.asList("1 S02"), Day.summary(Day.ok(screen, 20.7214, -103.3918)));
    }
}
