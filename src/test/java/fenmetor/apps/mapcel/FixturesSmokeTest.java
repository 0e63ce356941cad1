package fenmetor.apps.mapcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import fenmetor.apps.mapcel.screens.MainActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FixturesSmokeTest {
    @Test
    public void syncBehindLicenceStoresData() throws Exception {
        Fixtures.signedIn();
        Fixtures.syncedToday();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.syncBehindLicence(main);
        assertTrue(new File(main.getFilesDir(), "Status.xml").exists());
        assertTrue(new File(main.getFilesDir(), "Sucursales.xml").exists());
    }
}
