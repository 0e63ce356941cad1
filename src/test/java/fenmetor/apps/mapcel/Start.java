/*
 * Walks the app's start in Robolectric from LauncherActivity. Each pass builds the activity named
 * by the last started intent, prints its title and the texts that are shown, and draws its decor
 * view into a PNG under target/screens. It then takes the next intent that activity started. The
 * walk ends when no activity was started, or after ten screens.
 */
package fenmetor.apps.mapcel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import fenmetor.apps.mapcel.screens.LauncherActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here (Robolectric): starts the server stand-in, launches LauncherActivity and follows
 * each activity that is started, printing each screen's title and visible texts and writing a PNG of it to
 * target/screens/. Run with: mvn test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(app, LauncherActivity.class);
        // The limit of ten screens stops the walk if screens keep starting each other.
        for (int n = 1; next != null && n <= 10; n++) {
            // The activity class comes from the intent's component name; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and becoming visible, so its
            // views exist and are laid out before they are read.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Runs work posted to the main looper, so texts set in posted tasks appear in the
            // output.
            ShadowLooper.idleMainLooper();
            // Uses the support action bar's title when the activity has one, and otherwise the
            // activity's own title.
            CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                    ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
            System.out.println("== " + n + ". " + type.getSimpleName() + ": " + title);
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The PNG is skipped for a decor view with zero width or height, because
            // Bitmap.createBitmap throws on a zero dimension.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screen: " + png.getPath());
            }
            // getNextStartedActivity removes the intent it returns, so each intent is followed
            // once; null ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped, along with their whole subtree, so only visible texts are
        // printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
