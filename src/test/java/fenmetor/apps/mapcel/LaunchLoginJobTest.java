/*
 * Drives the launcher and login screens under Robolectric to check routing at launch and signing
 * in against StubServer. launch() builds the launcher, checks that it finishes on its own, and
 * follows its started intent to the login screen. type() fills both fields, lets 1500 ms pass
 * through AppSteps.later and then taps the login button. Most tests call Fixtures.server() first.
 * They read results back from shared preferences, MultiProcessVariablesDS, the queue of started
 * activities and files in the app's directories. A test takes AppSteps.received("logins") before a
 * tap so it can tell how many sign-in requests reached the server.
 */
package fenmetor.apps.mapcel;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import fenmetor.apps.mapcel.model.MultiProcessVariablesDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.LauncherActivity;
import fenmetor.apps.mapcel.screens.LoginActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import stubserver.StubServer;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (route on launch) and 2 (log in), from the launcher with the stand-in answering the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchLoginJobTest {

    /**
     * The launcher must already be finishing once it is set up, so a launcher that stayed on
     * screen instead of routing fails here. The returned LoginActivity is built from the intent
     * the launcher started.
     */
    private static LoginActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return AppSteps.follow(launcher, LoginActivity.class);
    }

    /**
     * Sets both fields and then clicks, so the values are read at click time. Nothing here waits
     * for the server's answer; each caller waits for its own condition.
     */
    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The pause before each click keeps consecutive calls more than a second apart.
        // tapsWithinOneSecondCountOnce expects repeated taps inside one second to count once, so
        // this keeps back-to-back calls from being merged.
        AppSteps.later(1500);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void launchRoutesOnStoredToken() {
        // The first launch has no stored session and must route to the login screen. Only after
        // Fixtures.signedIn() does a second launcher pick MainActivity and finish.
        launch();
        Fixtures.signedIn();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void userOfTheStandInLogsIn() throws Exception {
        Fixtures.server();
        LoginActivity login = launch();
        type(login, Fixtures.USER, Fixtures.PASSWORD);
        // The answer to the sign-in comes back asynchronously, so the test waits for the screen to
        // close before it reads anything it stored.
        Fixtures.waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The expected token is derived per user by StubServer.tokenFor rather than written out,
        // so it matches whatever the server issued.
        String token = StubServer.tokenFor(Fixtures.USER);
        assertEquals(Fixtures.USER, prefs().getString("LOGIN_USER", null));
        assertEquals(token, prefs().getString("LOGIN_TOKEN", null));
        // Both the base and AUX1 are expected to equal the fixture server address, while AUX2 is
        // expected to be a fixed web-service address.
        assertEquals(Fixtures.SERVER, prefs().getString("USER_SERVER_BASE", null));
        assertEquals(Fixtures.SERVER, prefs().getString("USER_SERVER_AUX1", null));
        assertEquals("https://ws.example/Nuevos", prefs().getString("USER_SERVER_AUX2", null));
        assertTrue(prefs().getLong("LOGIN_TIME", 0) > 0);
        // The same session must also be visible to other processes through
        // MultiProcessVariablesDS, which is opened before the reads and closed after them.
        MultiProcessVariablesDS mpv = new MultiProcessVariablesDS(login);
        mpv.open();
        assertEquals(token, mpv.get("LOGIN_TOKEN"));
        assertEquals(Fixtures.SERVER, mpv.get("USER_SERVER_BASE"));
        assertEquals(Fixtures.USER, mpv.get("LOGIN_USER"));
        mpv.close();
    }

    @Test
    public void anAnswerAfterARotationLeavesTheOldScreenAlone() throws Exception {
        Fixtures.server();
        // The login screen is built directly, without the launcher, so that its controller can be
        // recreated later.
        org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        java.util.List<Runnable> request = new java.util.ArrayList<>();
        // Every AsyncTask is handed to request::add instead of running, which queues the sign-in
        // call so the test decides when it runs.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(request::add);
        type(login, Fixtures.USER, Fixtures.PASSWORD);
        // Recreating stands in for a rotation while the request is still pending. The variable
        // login keeps the old instance.
        screen.recreate();
        // The queued task runs on its own thread and is joined, so its answer arrives only after
        // the screen was recreated.
        Thread answer = new Thread(request.get(0));
        answer.start();
        answer.join();
        // Lets posted main-thread work run. The old screen must then neither have started
        // MainActivity nor be finishing.
        AppSteps.later(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Fixtures.server();
        LoginActivity login = launch();
        int before = AppSteps.received("logins");
        type(login, Fixtures.USER, "Ruta2025");
        // A refusal is treated as handled once the server has counted one more login and the
        // button is enabled again.
        Fixtures.waitFor(() -> AppSteps.received("logins") > before && login.findViewById(R.id.login).isEnabled());

        assertEquals("Usuario y/o contraseña inválidos.", AppSteps.dialog());
        assertFalse(login.isFinishing());
        // A refused sign-in must not leave a token behind.
        assertNull(prefs().getString("LOGIN_TOKEN", null));
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() throws Exception {
        Fixtures.server();
        LoginActivity login = launch();
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        int before = AppSteps.received("logins");

        // A user without an "@" fails the user check, and the password field gets no error in that
        // case.
        type(login, "operador.distnorte.example", Fixtures.PASSWORD);
        assertEquals("Correo electrónico inválido", user.getError().toString());
        assertNull(password.getError());

        // Once the user is valid its error clears, and an empty password is flagged instead.
        type(login, Fixtures.USER, "");
        assertNull(user.getError());
        assertEquals("Contraseña inválida", password.getError().toString());

        // A password containing a double quote is rejected by the same check.
        type(login, Fixtures.USER, "Ruta\"2024");
        assertEquals("Contraseña inválida", password.getError().toString());

        // After a short pause the login count is unchanged: none of the three invalid submissions
        // reached the server, and the screen stays open with the button enabled.
        AppSteps.later(100);
        assertEquals(before, AppSteps.received("logins"));
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tapsWithinOneSecondCountOnce() throws Exception {
        Fixtures.server();
        LoginActivity login = launch();
        int before = AppSteps.received("logins");
        type(login, Fixtures.USER, "Ruta2025");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        Fixtures.waitFor(() -> AppSteps.received("logins") > before && login.findViewById(R.id.login).isEnabled());
        // The sleep after the wait gives a late second request time to arrive before the count is
        // checked against exactly one more than before.
        Thread.sleep(300);
        assertEquals(before + 1, AppSteps.received("logins"));
    }

    @Test
    public void anotherUserStartsFromCleanDataTheSameUserKeepsIt() throws Exception {
        Fixtures.server();
        File files = Fixtures.app().getFilesDir();
        // Stores a different user as the last login, together with a State, Profile.json and a
        // picture. These are the data a change of user must wipe.
        prefs().edit().putString("LOGIN_USER", "supervisor@distnorte.example").commit();
        State state = new State();
        state.setLastSyncTime(123);
        state.Save(Fixtures.app());
        File profile = new File(files, "Profile.json");
        java.nio.file.Files.write(profile.toPath(), "{}".getBytes());
        File picture = new File(Fixtures.app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "p.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();

        LoginActivity login = launch();
        // The login form is pre-filled with the user who last signed in.
        assertEquals("supervisor@distnorte.example", ((EditText) login.findViewById(R.id.username)).getText().toString());
        type(login, Fixtures.USER, Fixtures.PASSWORD);
        Fixtures.waitFor(login::isFinishing);
        // After signing in as another user, State.bin, the profile and the picture are all
        // expected to be gone.
        assertFalse(new File(files, "State.bin").exists());
        assertFalse(profile.exists());
        assertFalse(picture.exists());

        // A State with sync time 123 is saved again, and a second sign-in as the same user must
        // keep it, so State.Load still returns 123.
        state.Save(Fixtures.app());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, Fixtures.USER, Fixtures.PASSWORD);
        Fixtures.waitFor(again::isFinishing);
        assertEquals(123, State.Load(Fixtures.app()).getLastSyncTime());
    }
}
