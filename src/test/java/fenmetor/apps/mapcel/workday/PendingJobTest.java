/*
 * Tests what happens when a send fails, by pointing the server preference at an address nothing
 * answers and then restoring it. The events recorded by the server and the DataSent rows show what
 * was delivered and what stays pending. The tests then check that the pending data can be resent
 * through the main option, deleted through the menu, and that later sends queue behind a failed
 * one in order.
 */
package fenmetor.apps.mapcel.workday;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import fenmetor.apps.mapcel.Fixtures;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.CambaceoActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.SendActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: what a send that failed leaves pending, resent or deleted. */
@RunWith(RobolectricTestRunner.class)
public class PendingJobTest {
    /**
     * The main screen option that is listed only while something is pending.
     */
    private static final String RESEND = "Reenviar info pendiente";

    /** The stand-in unreachable (a closed port), or reachable again. */
    private static void server(boolean up) {
        // The preference is written with commit, so the next send reads the new address.
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit()
                .putString("USER_SERVER_AUX1", up ? Fixtures.SERVER : "https://127.0.0.1:1/MapCELWS").commit();
    }

    /**
     * Follows the same steps as Day.started with the server down; it takes a main screen that has
     * already been built, so a test can use that screen first.
     */
    private static MainActivity startedWhileDown(MainActivity main) {
        server(false);
        Day.tap(main, "Iniciar en la calle");
        Day.locate(main, Day.LAT, Day.LON);
        Day.send(main);
        return main;
    }

    @Test
    public void resendPendingInformation() throws Exception {
        int before = Fixtures.received("events").size();
        MainActivity main = startedWhileDown(Day.main());
        assertEquals(before, Fixtures.received("events").size());
        assertEquals("TRABAJANDO", Day.text(main, R.id.main_activity));
        assertTrue(Day.options(main, R.id.main_optionlist).contains(RESEND));
        // One pending row is kept: the day-start event, marked unsent.
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* false"), Day.dataSent());
        DataSentDS ds = new DataSentDS(main);
        ds.Open();
        DataSentDS.DataSent row = ds.getAll().get(0);
        ds.Close();
        // The failed row records one send attempt and has its possible-error flag set.
        assertEquals(1, (int) row.getTotalSendTries());
        assertTrue(row.getPosibleError());

        server(true);
        // Tapping the resend option starts the send screen, which Day.send follows and hands back.
        Day.tap(main, RESEND);
        Day.send(main);
        // Only the original day-start event arrives, resent once.
        assertEquals(Arrays.asList("1 *EN-LA-CALLE*"), Day.summary(Day.eventsSince(before)));
        assertEquals(Arrays.asList("1 *EN-LA-CALLE* true"), Day.dataSent());
        assertFalse(Day.options(main, R.id.main_optionlist).contains(RESEND));
        assertTrue(State.Load(Fixtures.app()).getDataToReSend().isEmpty());
    }

    @Test
    public void deletePendingInformation() throws Exception {
        // With nothing pending, the delete menu item only shows a notice.
        MainActivity main = Day.main();
        shadowOf(main).clickMenuItem(R.id.mnDelState);
        assertEquals("No hay transacciones ni formas pendientes por enviar.", Day.message());
        Day.answer(BUTTON_POSITIVE);

        startedWhileDown(main);
        shadowOf(main).clickMenuItem(R.id.mnDelState);
        // After one failed start, the prompt counts one pending transaction.
        assertEquals("Hay 1 transacción. ¿Está seguro de que desea eliminarla?", Day.message());
        Day.answer(BUTTON_POSITIVE);
        assertFalse(Day.options(main, R.id.main_optionlist).contains(RESEND));
        assertTrue(State.Load(Fixtures.app()).getDataToReSend().isEmpty());
    }

    /** A visit sent while the stand-in is down stays pending; the next one waits behind it; Back keeps both. */
    @Test
    public void visitsWaitBehindFailedOne() throws Exception {
        // Shows that the second visit is held back even though the server is up again when it is
        // sent.
        MainActivity main = Day.started();
        int before = Fixtures.received("events").size();
        Day.tap(main, "Cambaceo");
        CambaceoActivity screen = Day.open(main, CambaceoActivity.class);
        server(false);
        visit(screen, "IN01");
        server(true);
        visit(screen, "IN02");
        // Neither visit has arrived: the failed one blocks the one sent after it.
        assertEquals(Collections.emptyList(), Day.eventsSince(before));

        // Pressing Back closes the visit screen, and its result is handed to main; the two pending
        // items are still there.
        screen.onBackPressed();
        Day.back(screen);
        assertEquals(2, State.Load(Fixtures.app()).getDataToReSend().size());
        Day.tap(main, RESEND);
        // The send screen is opened and handed back directly here.
        SendActivity resend = Day.open(main, SendActivity.class);
        Day.back(resend);
        // The resent visits arrive in the order they were made, IN01 first and IN02 second.
        assertEquals(Arrays.asList("IN01 - Reporte de avance", "IN02 - Incidencia en ruta"), Arrays.asList(
                Day.eventsSince(before).get(0).getString("status"), Day.eventsSince(before).get(1).getString("status")));
        assertFalse(Day.options(main, R.id.main_optionlist).contains(RESEND));
    }

    /**
     * Picks the status row by its text, presses OK, takes a fix and sends, while the visit screen
     * stays open for the next visit.
     */
    private static void visit(CambaceoActivity screen, String status) {
        Day.tap(screen, R.id.mediumstate_liststatus, status);
        Day.click(screen, R.id.mediumstate_btnOk);
        Day.locate(screen, Day.LAT, Day.LON);
        Day.send(screen);
    }
}
