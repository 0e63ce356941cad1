/*
 * Covers the main-screen entries that hand work to other apps or end the session, and the bound
 * service that gives the session to other apps. install() registers an activity with a launcher
 * filter in the shadow package manager, so the app can find that package. session() builds
 * MapCELService, wraps its binder in a Messenger, sends CALL_GET_TOKEN and waits for the reply
 * Bundle on the main looper. The logout and sign-in tests read that Bundle to see what another app
 * would receive.
 */
package fenmetor.apps.mapcel;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenmetor.apps.mapcel.gcore.GCore;
import fenmetor.apps.mapcel.screens.LauncherActivity;
import fenmetor.apps.mapcel.screens.LoginActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.NavigationActivity;
import fenmetor.apps.mapcel.services.MapCELService;
import stubserver.StubServer;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54 (web menu), 55 (route-sales app), 56 (add-on), 57 (log out) and 59 (the session handed to other apps). */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsJobTest {
    /**
     * Package of the add-on. Its presence on the device decides whether the main screen offers it.
     */
    private static final String ADDON = "com.mapalocalizador.mapcelmsgmapa";

    /** Installs an app with a launcher screen, as the device would have it. */
    private static ComponentName install(String pkg) {
        // Names the activity pkg + ".Main". The MAIN/LAUNCHER filter lets a launch-intent lookup
        // for the package resolve to it.
        ComponentName screen = new ComponentName(pkg, pkg + ".Main");
        shadowOf(Fixtures.app().getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Fixtures.app().getPackageManager()).addIntentFilterForActivity(screen, launcher);
        return screen;
    }

    /** What the app's service answers another app that binds it and asks for the session (what=1001). */
    private static Bundle session() throws Exception {
        MapCELService service = Robolectric.buildService(MapCELService.class).create().get();
        Messenger binder = new Messenger(service.onBind(new Intent("fenmetor.apps.mapcel.services.MapCELService")));
        // A one-element array so the handler lambda can store the reply.
        Bundle[] reply = new Bundle[1];
        Message ask = Message.obtain(null, MapCELService.CALL_GET_TOKEN);
        // The reply handler runs on the main looper and keeps the reply's data. waitFor is then
        // given the empty slot to watch.
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> {
            reply[0] = m.getData();
            return true;
        }));
        binder.send(ask);
        Fixtures.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void webMenuOpensWithTheToken() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnExternal);
        NavigationActivity web = AppSteps.follow(main, NavigationActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // The web menu opens a fixed address with the session token as the tkn parameter, and
        // JavaScript is enabled.
        assertEquals("https://ws.example/Nuevos/MenuMapcel/Produccion/Pages/Index.aspx?tkn=" + StubServer.tokenFor(Fixtures.USER),
                shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void routeSalesAppIsLaunched() {
        // With both packages installed, the one ending in "2" is the one launched.
        ComponentName app = install("com.expertfect.multistop2");
        install("com.expertfect.multistop");
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnVtaRoute);
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void routeSalesFallsBackToTheOldAppOrSaysItIsMissing() {
        MainActivity main = AppSteps.main();
        shadowOf(main).clickMenuItem(R.id.mnVtaRoute);
        // With neither package installed the app shows a message and starts nothing.
        assertEquals("Aplicación no instalada", AppSteps.dialog());

        // With only the older package present, the menu launches that one instead.
        ComponentName old = install("com.expertfect.multistop");
        shadowOf(main).clickMenuItem(R.id.mnVtaRoute);
        assertEquals(old, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void addOnIsOfferedOnlyWhenInstalled() {
        // Before installing, the option is absent. A main screen built after installing lists it
        // and launches it.
        assertFalse(AppSteps.options(AppSteps.main()).contains("MapCel AddOn-1"));
        ComponentName addon = install(ADDON);
        MainActivity main = AppSteps.main();
        AppSteps.option(main, "MapCel AddOn-1");
        assertEquals(addon, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void logoutEndsTheSessionEverywhere() throws Exception {
        MainActivity main = AppSteps.main();
        while (shadowOf(Fixtures.app()).getNextStoppedService() != null) ;
        shadowOf(main).clickMenuItem(R.id.mnLogout);
        assertTrue(AppSteps.dialog().startsWith("¿Está seguro de que desea cerrar su sesión?"));
        // Answering no keeps the session and the screen.
        AppSteps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.mnLogout);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Confirming stops GCore, closes the main screen and opens the login screen.
        assertEquals(GCore.class.getName(), shadowOf(Fixtures.app()).getNextStoppedService().getComponent().getClassName());
        LoginActivity login = AppSteps.follow(main, LoginActivity.class);
        // The username stays pre-filled after logout.
        assertEquals(Fixtures.USER, ((EditText) login.findViewById(R.id.username)).getText().toString());
        // The token and AUX1 are stored as empty strings and the login time as 0, rather than
        // removed.
        assertEquals("", prefs().getString("LOGIN_TOKEN", null));
        assertEquals("", prefs().getString("USER_SERVER_AUX1", null));
        assertEquals(0, prefs().getLong("LOGIN_TIME", -1));
        // The bound service then answers with an empty token and user.
        Bundle session = session();
        assertEquals("", session.getString("TOKEN"));
        assertEquals("", session.getString("USER"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A new launcher now routes to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppGetsTheSessionFromTheBoundService() throws Exception {
        Fixtures.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(Fixtures.USER);
        ((EditText) login.findViewById(R.id.password)).setText(Fixtures.PASSWORD);
        // The same pause-then-click steps as the login tests, so the sign-in goes through against
        // the stub server.
        AppSteps.later(1500);
        login.findViewById(R.id.login).performClick();
        Fixtures.waitFor(login::isFinishing);

        // The service must be declared exported so that other apps can bind it.
        assertTrue(Fixtures.app().getPackageManager()
                .getServiceInfo(new ComponentName(Fixtures.app(), MapCELService.class), 0).exported);
        // After signing in, the service hands out the token, server and user that were just
        // stored.
        Bundle session = session();
        assertEquals(StubServer.tokenFor(Fixtures.USER), session.getString("TOKEN"));
        assertEquals(Fixtures.SERVER, session.getString("SERVER"));
        assertEquals(Fixtures.USER, session.getString("USER"));
    }
}
