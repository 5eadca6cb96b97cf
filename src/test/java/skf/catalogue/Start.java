package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the Application, then the launcher activity that the manifest
 * names, whose own timer opens Splash, whose own code opens Main. Writes a screenshot of each
 * screen to target/screenshots/. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch, "intro");

        Intent toSplash = next(app);
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        Activity splash = show(toSplash, "splash");

        Intent toMain = next(app);
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        Activity main = show(toMain, "main");

        // first launch: the flag is cleared, the database comes from the asset, PTPService starts
        assertFalse(app.getSharedPreferences("MyPrefsFile", 0).getBoolean(Main.MY_FIRST_TIME_KEY, true));
        assertEquals(true, app.getDatabasePath("skf_ptp.sqlite").exists());
        assertEquals(PTPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        int[] images = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6};
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
        String[] names = {"Ball bearings", "Roller bearings", "Plain bearings", "Bearing housings", "Seals", "Lubrication"};
        for (int i = 0; i < 6; i++) {
            assertNotNull(((ImageView) main.findViewById(images[i])).getDrawable());
            assertEquals(names[i], ((Button) main.findViewById(buttons[i])).getText().toString());
        }
        assertEquals("Version 2.1.1", ((TextView) main.findViewById(R.id.appVersion)).getText().toString());
    }

    /** The activity that the intent names, created and shown, and its screenshot. */
    static Activity show(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** The next activity that the app started, waiting up to 10 s for a timer thread to start it. */
    static Intent next(Application app) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity was started");
    }
}
