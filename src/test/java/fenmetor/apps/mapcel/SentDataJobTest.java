/*
 * Tests the history of sent data. Helpers put records into it by sending through AppSteps.send
 * against StubServer. sentForm sends a form that the server accepts, and refusedEvent sends an
 * event that the server refuses, which leaves it queued for resend. The tests then open the
 * history from MainActivity's menu, read row titles straight from the list adapter, and open a
 * row's detail screen. Each test signs in and sends before building MainActivity, because the
 * screens read the stored State when they are created.
 */
package fenmetor.apps.mapcel;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.DataSentDetailActivity;
import fenmetor.apps.mapcel.screens.ListDataSentActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import stubserver.StubServer;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static fenmetor.apps.mapcel.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: the history of sent events and forms, a record's detail, and cancelling a suspect resend. */
@RunWith(RobolectricTestRunner.class)
public class SentDataJobTest {
    /**
     * Text of the MainActivity option that AppSteps.shown lists while something waits in the
     * resend queue; the tests check for it before and after a resend is cancelled.
     */
    private static final String RESEND = "Reenviar info pendiente";

    /** A form with one picture taken, sent while the stand-in accepts it. */
    static FormHolder sentForm(String picture) throws Exception {
        // The form is sent with the signed-in user's token, so the server accepts it and it
        // reaches the history as sent.
        Fixtures.signedIn();
        // Writes a real 40x30 JPEG named foto1.jpg into the app's pictures directory. Only the
        // test that passes "foto1" names this file; the filter test passes "perdida", for which no
        // file is written here.
        File dir = Fixtures.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "foto1.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The form's picture list gets one entry with field id 5, holding the picture name passed
        // in.
        FormHolder form = AppSteps.form(2, "Entrega de pedido", "C1001");
        FormHolder.PictureData pictures = new FormHolder.PictureData();
        pictures.setFieldId(5);
        pictures.getImages().add(picture);
        form.getPictures().add(pictures);
        // Loads the persisted State and adds this form to its send queue, so AppSteps.send sends
        // it along with whatever that queue already holds.
        State state = State.Load(Fixtures.app());
        state.getFormsToSend().add(form);
        AppSteps.send(state);
        return form;
    }

    /** An event whose send the stand-in refuses (a token it never issued): queued for resend and flagged. */
    private static void refusedEvent() {
        // Swaps in a token that the server refuses, so the event's send fails and the event stays
        // queued for resend.
        prefs().edit().putString("LOGIN_TOKEN", "0000").commit();
        State state = State.Load(Fixtures.app());
        state.getDataToSend().add(AppSteps.event(1, "*EN-LA-CALLE*"));
        AppSteps.send(state);
        // Restores the valid token once the refused send is done, so that later steps in the same
        // test reach the server normally.
        prefs().edit().putString("LOGIN_TOKEN", StubServer.tokenFor(Fixtures.USER)).commit();
    }

    private static ListDataSentActivity history(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.mnListDataSent);
        return AppSteps.follow(main, ListDataSentActivity.class);
    }

    private static String title(ListDataSentActivity list, int row) {
        ListView rows = list.findViewById(R.id.listdatasent_optionlist);
        // Passing a null convertView makes the adapter inflate a fresh row, so the title is read
        // without the ListView having laid out any children.
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(R.id.listdatasentlayout_title)).getText().toString();
    }

    private static DataSentDetailActivity detail(ListDataSentActivity list, int row) {
        ListView rows = list.findViewById(R.id.listdatasent_optionlist);
        // The row position is passed as both position and id. The click starts
        // DataSentDetailActivity, which follow then returns.
        rows.performItemClick(null, row, row);
        return AppSteps.follow(list, DataSentDetailActivity.class);
    }

    private static void filter(ListDataSentActivity list, int which) {
        shadowOf(list).clickMenuItem(R.id.mnFilters);
        // The filter dialog is the latest AlertDialog. Its item index picks the filter;
        // filtersNarrowTheHistory uses indices 0 to 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void historyListsWhatWasSentWithItsDetail() throws Exception {
        sentForm("foto1");
        State state = State.Load(Fixtures.app());
        state.getDataToSend().add(AppSteps.event(1, "*EN-LA-CALLE*"));
        // The form is sent first and the event second. The assertions below expect the event at
        // row 0 and the form at row 1.
        AppSteps.send(state);
        MainActivity main = AppSteps.main();
        // Job 49 deletes the working picture; the history keeps its own copy.
        shadowOf(main).clickMenuItem(R.id.mnDelPics);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        // One picture was deleted, which is foto1.jpg as written by sentForm.
        assertEquals("1 fotografía fue eliminada.", AppSteps.dialog());

        ListDataSentActivity list = history(main);
        // Two records are shown out of two stored.
        assertEquals("2 / 2", text(list, R.id.lblTotal));
        assertEquals("Iniciar el día", title(list, 0));
        assertEquals("Entrega de pedido", title(list, 1));

        DataSentDetailActivity detail = detail(list, 1);
        assertEquals("Entrega de pedido", text(detail, R.id.datasentdetail_title));
        assertEquals("PDI: C1001", text(detail, R.id.datasentdetail_pdi));
        assertEquals("Clave del cliente: C1001\n", text(detail, R.id.datasentdetail_fields));
        LinearLayout pictures = detail.findViewById(R.id.datasentdetail_pictures);
        assertNotNull(((ImageView) pictures.getChildAt(0)).getDrawable());
        // A record that the server accepted has no button for cancelling its send.
        assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void cancellingASuspectResendEmptiesTheQueue() throws Exception {
        Fixtures.signedIn();
        refusedEvent();
        MainActivity main = AppSteps.main();
        // The refused event has put the resend option on the main screen.
        assertTrue(AppSteps.shown(main).contains(RESEND));

        ListDataSentActivity list = history(main);
        DataSentDetailActivity detail = detail(list, 0);
        // The refused record's detail shows the possible-error label.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lblPosibleError).getVisibility());
        detail.findViewById(R.id.btnDelete).performClick();
        assertEquals("Está seguro de que desea cancelar el envío de esta información?", AppSteps.dialog());
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Evento eliminado", AppSteps.dialog());
        // Once the send is cancelled, the delete button hides on the open detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());

        // Backs out screen by screen so that MainActivity rebuilds its options when it resumes.
        // Without these steps, the check for the resend option would read the old options.
        detail.onBackPressed();
        AppSteps.returnTo(list, detail);
        list.onBackPressed();
        AppSteps.returnTo(main, list);
        assertFalse(AppSteps.shown(main).contains(RESEND));
        // Cancelling also empties the persisted resend queue, not just the screens.
        assertTrue(State.Load(main).getDataToReSend().isEmpty());
    }

    @Test
    public void filtersNarrowTheHistory() throws Exception {
        sentForm("perdida");
        refusedEvent();
        ListDataSentActivity list = history(AppSteps.main());
        assertEquals("2 / 2", text(list, R.id.lblTotal));
        // Filter 1 keeps only the refused event, which gives the count 1 / 2.
        filter(list, 1);
        assertEquals("1 / 2", text(list, R.id.lblTotal));
        assertEquals("Iniciar el día", title(list, 0));
        // Filter 2 keeps both records.
        filter(list, 2);
        assertEquals("2 / 2", text(list, R.id.lblTotal));
        // Filter 3 keeps only the accepted form.
        filter(list, 3);
        assertEquals("1 / 2", text(list, R.id.lblTotal));
        assertEquals("Entrega de pedido", title(list, 0));
        // Filter 4 keeps only the event again. Filter 0 below restores all records.
        filter(list, 4);
        assertEquals("1 / 2", text(list, R.id.lblTotal));
        assertEquals("Iniciar el día", title(list, 0));
        filter(list, 0);
        assertEquals("2 / 2", text(list, R.id.lblTotal));
    }
}
