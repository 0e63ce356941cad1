/*
 * Tests the synchronize job against StubServer, with the FileImageDecoding shadow registered. The
 * menu's sync stops at the licence check, which the server refuses. Fixtures.syncBehindLicence
 * runs the steps that come after that check, and the tests then read back what those steps stored:
 * preferences, files, form definitions, databases, update information and the logo. Further tests
 * cover external data for a sent form, a sync that fails, and preferences that do not parse.
 */
package fenmetor.apps.mapcel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.DependencyRules;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.SavedForms;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.MainActivity;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (synchronize data): the licence check the stand-in refuses, then the steps behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoding.class)
public class SyncJobTest {

    @Test
    public void licenceCheckIsRefusedWithItsMessage() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnSyncData);
        // Waits until a dialog with the licence message is showing before reading it.
        Fixtures.waitFor(() -> AppSteps.showing("Su licencia"));

        assertEquals("Su licencia está inactiva. Verifique con su distribuidor y sincronice nuevamente.", AppSteps.dialog());
        // The refusal stores active as false and available as true. The defaults passed here are
        // the opposite values, so both checks fail if the keys are missing.
        assertFalse(prefs().getBoolean("EQ_STATUS_ACTIVE", true));
        assertTrue(prefs().getBoolean("EQ_STATUS_AVAILABLE", false));
        // The refused sync writes no Status.xml and leaves the main screen open.
        assertFalse(new File(main.getFilesDir(), "Status.xml").exists());
        assertFalse(main.isFinishing());
    }

    @Test
    public void stepsBehindTheLicenceStoreWhatTheAppReads() throws Exception {
        MainActivity main = AppSteps.main();
        Fixtures.syncBehindLicence(main);
        File files = main.getFilesDir();

        assertEquals("adminruta", prefs().getString("ACCESS_PASSWORD", null));
        assertTrue(prefs().getBoolean("USE_SUC_AS_CHECKIN", false));
        assertTrue(prefs().getBoolean("TRANS_FORCE_STATUS", false));
        assertFalse(prefs().getBoolean("FORCE_PDI_AF_CHECKIN", true));
        assertFalse(prefs().getBoolean("SEND_LATER", true));
        assertEquals("DIS", prefs().getString("FOLIOS_SORT_TYPE", null));
        assertEquals("2", prefs().getString("FORMS_PICTURE_PACKSIZE", null));

        // The stored branch file must match the server's source file once both are trimmed.
        assertEquals(read("stubs/server/data/sucursales.xml"), read(new File(files, "Sucursales.xml").getPath()));
        XMLStatusHandler statuses = new XMLStatusHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new File(files, "Status.xml"), statuses);
        // Parses Status.xml with the app's own SAX handler; the first "Transaccion" entry must be
        // named TR01.
        assertEquals("TR01", statuses.GetData().get("Transaccion").get(0).getName());

        // There are four saved forms, and each has its own file in the private FORMS directory.
        assertEquals(4, SavedForms.Load(main).getForms().size());
        assertEquals(4, main.getDir("FORMS", Context.MODE_PRIVATE).list().length);
        // The rules loaded for form 1 list form 4 in ClosedBy.
        assertTrue(new DependencyRules(main).GetRules(1).ClosedBy.contains(4));

        PointOfInterestDS pdis = new PointOfInterestDS(main);
        // The data source is opened before it is queried and closed after. The folio source below
        // is used the same way.
        pdis.open();
        assertTrue(pdis.getTotalCategories() > 0);
        assertNotNull(pdis.getPDIByCode(0, "C1001"));
        pdis.close();

        assertTrue(new File(files, "Profile.json").exists());
        PrecaptureDS folios = new PrecaptureDS(main);
        folios.open();
        List<Long> ids = new ArrayList<>();
        for (PrecaptureDS.Folio f : folios.getActiveFolios())
            ids.add(f.getId());
        folios.close();
        // The active folios come back in the order 5001, then 5002.
        assertEquals(List.of(5001L, 5002L), ids);

        assertEquals(147, prefs().getInt("UPD_NUMBER", 0));
        assertEquals(Fixtures.SERVER + "/download/UPD-MAPCEL.apk", prefs().getString("UPD_PATH", null));
        // The company logo was downloaded into the app's downloads directory and is not empty.
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logo.png").length() > 0);
        assertEquals(Fixtures.SERVER + "/logo.png", prefs().getString("EMP_LOGO_URL", null));
    }

    @Test
    public void externalDataReachesTheSentFormAndIsConfirmed() throws Exception {
        MainActivity main = AppSteps.main();
        State state = State.Load(main);
        FormHolder form = AppSteps.form(2, "Entrega de pedido", "C1001");
        state.getFormsToSend().add(form);
        AppSteps.send(state);
        // Writes a file into the stub server's directory so that it serves external data for the
        // form just sent, matched by capturaId to form.getNumber(), with the temporary record id
        // 17.
        File queue = new File(AppSteps.STUB, "formsupdated.xml");
        Files.write(queue.toPath(), ("<formas><forma recordIdTemp=\"17\" formId=\"2\" capturaId=\"" + form.getNumber()
                + "\">Entregado: 3 cajas</forma></formas>").getBytes(StandardCharsets.UTF_8));
        try {
            Fixtures.syncBehindLicence(main);
        } finally {
            // The file is deleted in finally, so it never leaks into other tests, even when the
            // sync throws.
            queue.delete();
        }

        List<String> confirms = Fixtures.received("confirms");
        // The last confirmation the server received names record 17.
        assertTrue(confirms.get(confirms.size() - 1).contains("[17]"));
        DataSentDS ds = new DataSentDS(main);
        ds.Open();
        // Record 0 is the form sent above, which now carries the external text.
        assertEquals("Entregado: 3 cajas", ds.getAll().get(0).getExternalData());
        ds.Close();
    }

    @Test
    public void aFailedSyncClosesTheAppOnlyWhenItNeverSynced() throws Exception {
        MainActivity main = AppSteps.main();
        // A token the server refuses makes the sync fail. On a screen that has never synced, the
        // failure message ends with the app closing once OK is pressed.
        prefs().edit().putString("LOGIN_TOKEN", "0000").commit();
        shadowOf(main).clickMenuItem(R.id.mnSyncData);
        Fixtures.waitFor(() -> AppSteps.showing("Sus datos no pudieron ser sincronizados. No podrá utilizar el programa"));
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // A new MainActivity first runs the steps behind the licence. The menu sync that follows
        // fails with the softer message and leaves the screen open.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.syncBehindLicence(again);
        shadowOf(again).clickMenuItem(R.id.mnSyncData);
        Fixtures.waitFor(() -> AppSteps.showing("Sus datos no pudieron ser sincronizados. Si lo desea"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void preferencesThatDoNotParseAreASyncError() throws Exception {
        MainActivity main = AppSteps.main();
        // The stand-in's web page, which is no XML document, answers in place of the preferences.
        assertEquals(1, Fixtures.syncStep(main, Fixtures.SERVER + "/consulta?", "UpdatePreferences"));
    }

    private static String read(String path) throws Exception {
        // Both sides are trimmed, so a trailing newline does not fail the comparison.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
    }
}
