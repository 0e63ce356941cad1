/*
 * Tests the update job. serve puts a version number and the built resource archive into the stub
 * server's directory, so the server offers an update. offered stores the update preferences as a
 * sync would leave them. archive registers the package and signatures that the package manager
 * will report for the downloaded file. update selects the update option and checks that a failure
 * leaves no download and starts no activity. The @After method deletes both served files, so each
 * test starts with no update on offer.
 */
package fenmetor.apps.mapcel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.MainActivity;

import static fenmetor.apps.mapcel.AppSteps.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 (update the app). Robolectric's package parser reads this app's real resource archive (target/resources.ap_)
 * but not the signatures of a signed one, and the installed app has none: where the check must pass, the archive's
 * package and signatures are registered as a device's parser would report them (ShadowPackageManager.setPackageArchiveInfo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoding.class)
public class UpdateJobTest {
    private static final String UPDATE = "Actualizar MapCEL";
    private static final String FAILED = "No se ha podido realizar la actualización en este momento. Por favor intente nuevamente más tarde.";
    /**
     * Files the stub server reads: the version number it reports and the archive it serves for
     * download.
     */
    private static final File VERSION = new File(AppSteps.STUB, "version");
    private static final File SERVED = new File(AppSteps.STUB, "UPD-MAPCEL.apk");

    @After
    public void serveTheInstalledVersionAgain() {
        VERSION.delete();
        SERVED.delete();
    }

    private static byte[] serve(int version) throws Exception {
        // The archive bytes are returned so that a test can compare them with the downloaded file.
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        Files.write(VERSION.toPath(), String.valueOf(version).getBytes());
        Files.write(SERVED.toPath(), apk);
        return apk;
    }

    private static File downloaded(MainActivity main) {
        return new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "UPD-MAPCEL.apk");
    }

    /** What a device's parser reads from the downloaded archive; the installed app signed with "a1b2". */
    private static void archive(MainActivity main, String packageName, String signature) {
        PackageManager pm = main.getPackageManager();
        // Gives the installed app the signature "a1b2", so there is something for the archive's
        // signature to be compared against.
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{new Signature("a1b2")};
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        // The info is keyed by the download path, so that path must match the file downloaded
        // returns.
        shadowOf(pm).setPackageArchiveInfo(downloaded(main).getPath(), info);
    }

    /** An update offered, as a sync behind the licence check leaves it. */
    private static MainActivity offered() throws Exception {
        Fixtures.signedIn();
        // Offers version 148 with name 3.3.01 and a download path; MainActivity reads these when
        // it is built next.
        prefs().edit().putInt("UPD_NUMBER", 148).putString("UPD_NAME", "3.3.01")
                .putString("UPD_PATH", Fixtures.SERVER + "/download/UPD-MAPCEL.apk").commit();
        MainActivity main = AppSteps.main();
        assertTrue(AppSteps.options(main).contains(UPDATE));
        return main;
    }

    private static void update(MainActivity main, String expected) {
        AppSteps.option(main, UPDATE);
        Fixtures.waitFor(() -> AppSteps.showing(expected));
        // A failed update leaves no downloaded file and starts no installer.
        assertFalse(downloaded(main).exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void higherVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = serve(148);
        MainActivity main = AppSteps.main();
        // Before a sync, the served version is not yet offered.
        assertFalse(AppSteps.options(main).contains(UPDATE));
        Fixtures.syncBehindLicence(main);
        shadowOf(main).clickMenuItem(R.id.mnSyncData);
        Fixtures.waitFor(() -> AppSteps.showing("Su licencia"));
        // Dismisses the licence refusal. The option checked next is there because
        // syncBehindLicence stored the served version's update information.
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSteps.options(main).contains(UPDATE));

        // Same package name and the same "a1b2" signature as the installed app, so the check
        // passes.
        archive(main, main.getPackageName(), "a1b2");
        AppSteps.option(main, UPDATE);
        // Waits without consuming the intent, because getNextStartedActivity below takes it.
        Fixtures.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive reaches the installer through the app's content provider. The
        // read-permission flag lets the installer open that URI.
        assertEquals(Uri.parse("content://fenmetor.apps.mapcel.provider/downloads/UPD-MAPCEL.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download is byte for byte the archive that serve returned.
        assertArrayEquals(apk, Files.readAllBytes(downloaded(main).toPath()));
    }

    @Test
    public void onlyThisAppWithItsSignaturesIsInstalled() throws Exception {
        serve(148);
        MainActivity main = offered();
        // Fails because no archive info is registered for the download.
        update(main, FAILED);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);

        // Fails on a different package name, although the signature matches.
        archive(main, "com.example.other", "a1b2");
        update(main, FAILED);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);

        // Fails on a different signature, although the package is this app.
        archive(main, main.getPackageName(), "c3d4");
        update(main, FAILED);
    }

    @Test
    public void noFileOrPendingDataMeansNoUpdate() throws Exception {
        MainActivity main = offered();
        // Fails because nothing was served for download.
        update(main, FAILED);
        AppSteps.answer(DialogInterface.BUTTON_POSITIVE);

        serve(148);
        State state = State.Load(main);
        // A form is saved in the resend queue, and a new MainActivity loads it, so the update is
        // refused with the pending-data message.
        state.getFormsToReSend().add(AppSteps.form(1, "Visita a cliente", "C1001"));
        state.Save(main);
        main = AppSteps.main();
        update(main, "Hay una nueva versión disponible de MapCEL pero tiene aún información pendiente de enviar.");
    }
}
