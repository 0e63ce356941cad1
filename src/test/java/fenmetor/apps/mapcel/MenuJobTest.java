/*
 * Exercises the main screen's options menu. Each test clicks a menu item through the activity
 * shadow, then follows the screen it started with AppSteps.follow or answers its dialog with
 * AppSteps.answer. Helpers count rows in DataSentDS, type a password and press a screen's continue
 * button, read a TextInputLayout error, and write one-byte files under the external pictures
 * directory. The value stored in ACCESS_PASSWORD before the click decides whether the reset and
 * configuration screens let the user through.
 */
package fenmetor.apps.mapcel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.ConfigAccessActivity;
import fenmetor.apps.mapcel.screens.ConfigActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.PreferencesActivity;
import fenmetor.apps.mapcel.screens.ResetDbActivity;
import stubserver.StubServer;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own menu: jobs 48 (reset sent data), 49 (unused pictures), 50 (log), 51 (configure), 52, 53 and 58. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

    /**
     * Opens the store, reads every row and closes it again on each call, so each count reflects
     * what was stored at that moment.
     */
    private static int sentRows() {
        DataSentDS ds = new DataSentDS(Fixtures.app());
        ds.Open();
        int n = ds.getAll().size();
        ds.Close();
        return n;
    }

    /**
     * Sets the text before clicking, so the screen validates exactly this value.
     */
    private static void password(android.app.Activity screen, int field, int button, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    /**
     * Returns the error set on the TextInputLayout, or null if none was set.
     */
    private static CharSequence error(android.app.Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    /**
     * Creates missing parent folders so paths such as "DB_PICS/..." work, and writes one byte so
     * the file exists.
     */
    private static File picture(String path) throws Exception {
        File f = new File(Fixtures.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        return f;
    }

    @Test
    public void resetEmptiesTheSentDataWithThePassword() throws Exception {
        // The assertions below expect SentDataJobTest.sentForm to leave one sent row and
        // DB_PICS/foto1.jpg behind.
        SentDataJobTest.sentForm("foto1");
        File kept = new File(Fixtures.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DB_PICS/foto1.jpg");
        assertTrue(kept.exists());
        MainActivity main = AppSteps.main();
        prefs().edit().putString("ACCESS_PASSWORD", "adminruta").commit();

        shadowOf(main).clickMenuItem(R.id.mnResetDB);
        ResetDbActivity reset = AppSteps.follow(main, ResetDbActivity.class);
        // A wrong password keeps the screen open and the sent row in place.
        password(reset, R.id.resetdb_txtPassword, R.id.resetdb_btnContinue, "pmapcelp");
        assertEquals("Contraseña inválida", error(reset, R.id.resetdb_lblError).toString());
        assertFalse(reset.isFinishing());
        assertEquals(1, sentRows());

        // The stored password finishes the screen, empties the sent data and deletes the picture
        // kept for it.
        password(reset, R.id.resetdb_txtPassword, R.id.resetdb_btnContinue, "adminruta");
        assertTrue(reset.isFinishing());
        assertEquals(0, sentRows());
        assertFalse(kept.exists());
    }

    @Test
    public void noPasswordPassesBeforeTheFirstSync() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnResetDB);
        ResetDbActivity reset = AppSteps.follow(main, ResetDbActivity.class);
        // With no ACCESS_PASSWORD stored, neither this string nor the one tried below opens the
        // reset or configuration screen.
        password(reset, R.id.resetdb_txtPassword, R.id.resetdb_btnContinue, "DEFAULT_ACCESS_PASSWORD");
        assertEquals("Contraseña inválida", error(reset, R.id.resetdb_lblError).toString());
        assertFalse(reset.isFinishing());

        shadowOf(main).clickMenuItem(R.id.mnConfig);
        ConfigAccessActivity access = AppSteps.follow(main, ConfigAccessActivity.class);
        password(access, R.id.configaccess_txtPassword, R.id.configaccess_btnContinue, "pmapcelp");
        assertEquals("Contraseña inválida", error(access, R.id.configaccess_lblError).toString());
        // No started activity means the configuration screen was never opened.
        assertNull(shadowOf(access).getNextStartedActivity());
    }

    @Test
    public void unusedPicturesAreDeletedOnConfirmation() throws Exception {
        Fixtures.signedIn();
        File used = picture("usada.jpg");
        File unused = picture("vieja.jpg");
        State state = State.Load(Fixtures.app());
        FormHolder form = AppSteps.form(2, "Entrega de pedido", "C1001");
        FormHolder.PictureData pictures = new FormHolder.PictureData();
        // Images are listed by name without extension, so "usada" refers to usada.jpg, while
        // vieja.jpg is used by nothing.
        pictures.getImages().add("usada");
        form.getPictures().add(pictures);
        state.getFormsToReSend().add(form);
        state.Save(Fixtures.app());
        MainActivity main = AppSteps.main();

        shadowOf(main).clickMenuItem(R.id.mnDelPics);
        assertEquals("¿Está seguro de que desea eliminar las fotografías que no se están usando?", AppSteps.dialog());
        // Answering no leaves every picture in place.
        AppSteps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(unused.exists());

        shadowOf(main).clickMenuItem(R.id.mnDelPics);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        // Answering yes deletes only the unused picture and reports one deletion. The picture
        // named by the pending form stays.
        assertEquals("1 fotografía fue eliminada.", AppSteps.dialog());
        assertFalse(unused.exists());
        assertTrue(used.exists());
    }

    @Test
    public void logIsHandedToAnEmailApp() throws Exception {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnSendLog);
        // With no log file the app shows a message instead of starting an email app.
        assertEquals("No hay archivos de log para enviar", AppSteps.dialog());
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);

        // Where the app's Logger writes on a device (Logger._path for the device's primary user).
        Files.write(new File(main.getFilesDir(), "log.txt").toPath(), "E SYNC: error\r\n".getBytes());
        shadowOf(main).clickMenuItem(R.id.mnSendLog);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The first recipient is a fixed support address.
        assertEquals("info@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("MapCEL Error Log: " + Fixtures.USER, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is expected to include the session token.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(StubServer.tokenFor(Fixtures.USER)));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The log is shared through the app's content provider URI rather than a file path.
        assertEquals(Uri.parse("content://fenmetor.apps.mapcel.provider/files/log.txt"), files.get(0));
    }

    @Test
    public void configurationOpensWithThePasswordAndValidatesItsSetting() {
        MainActivity main = AppSteps.main();
        prefs().edit().putString("ACCESS_PASSWORD", "adminruta").commit();
        shadowOf(main).clickMenuItem(R.id.mnConfig);
        ConfigAccessActivity access = AppSteps.follow(main, ConfigAccessActivity.class);
        password(access, R.id.configaccess_txtPassword, R.id.configaccess_btnContinue, "pmapcelp");
        assertEquals("Contraseña inválida", error(access, R.id.configaccess_lblError).toString());
        assertNull(shadowOf(access).getNextStartedActivity());

        password(access, R.id.configaccess_txtPassword, R.id.configaccess_btnContinue, "adminruta");
        ConfigActivity config = AppSteps.follow(access, ConfigActivity.class);
        Preference noPosition = config.getPreferenceScreen().findPreference("SEND_NOPOSITION_TIME");
        Preference.OnPreferenceChangeListener validator = noPosition.getOnPreferenceChangeListener();
        // The validator accepts "0" and "10" and refuses "9", explaining the rule in a dialog.
        assertTrue(validator.onPreferenceChange(noPosition, "0"));
        assertTrue(validator.onPreferenceChange(noPosition, "10"));
        assertFalse(validator.onPreferenceChange(noPosition, "9"));
        assertTrue(AppSteps.dialog().startsWith("Los segundos a esperar para permitir el envío de eventos sin posición"));
    }

    @Test
    public void preferencesListTheSettingsButNoSecrets() {
        MainActivity main = AppSteps.main();
        prefs().edit().putString("ACCESS_PASSWORD", "adminruta").commit();
        shadowOf(main).clickMenuItem(R.id.mnPreferences);
        PreferencesActivity screen = AppSteps.follow(main, PreferencesActivity.class);
        // The list is taken as the first child of the content view. Each adapter item is a map
        // with a "name" entry.
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        assertTrue(names.contains("LOGIN_USER"));
        assertTrue(names.contains("USER_SERVER_AUX1"));
        // The session token and the access password are left out of the listing.
        assertFalse(names.contains("LOGIN_TOKEN"));
        assertFalse(names.contains("ACCESS_PASSWORD"));
        // The names must already be in sorted order, compared against a sorted copy.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
    }

    @Test
    public void aboutShowsVersionAndSession() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnAbout);
        // The about text ends with the signed-in user and their token on separate lines.
        assertEquals("MapCEL\nVersion: 3.3.00\nvendor.example\nCopyright © Vendor 2021\n\n" + Fixtures.USER + "\n"
                + StubServer.tokenFor(Fixtures.USER), AppSteps.dialog());
    }

    @Test
    public void exitClosesTheMainScreen() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnExit);
        // Exit only needs to finish the main screen.
        assertTrue(main.isFinishing());
    }
}
