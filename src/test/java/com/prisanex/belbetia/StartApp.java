/*
 * Runs the app end to end under Robolectric. It starts the local WallpaperServer, launches the
 * package's launch intent, then follows each activity the app starts within its own package. For
 * each screen it runs the main looper until a new in-package activity is started or 3 s pass, then
 * draws the decor view into a numbered PNG under target/screens. The fixed qualifiers and native
 * graphics mode give a real screen size and real drawing.
 */
package com.prisanex.belbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): launches the app as Android would, with Robolectric as the host.
 * It starts the server stand-in, launches the manifest's LAUNCHER activity, runs the main looper
 * and brings up each activity the app starts, until the app starts no new one, and writes a PNG
 * of each screen to target/screens/. Run only by: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Prints the URL from the belbetia.server system property, the same one TestServer.start()
        // takes its port from.
        System.out.println("server stand-in at " + System.getProperty("belbetia.server"));
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();

        int count = 0;
        Intent next = launch;
        // Stops after 12 screens, so an app that keeps starting activities cannot loop forever.
        while (next != null && count < 12) {
            // The started intent has an explicit component, so its class is loaded and built as an
            // Activity with that intent.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = null;
            // The 3 s window counts from when this screen was built. Each pass advances the
            // looper's clock by 100 ms and sleeps 50 ms of real time.
            long quietSince = System.currentTimeMillis();
            // Runs the app's timers and network replies until it starts another screen or stays quiet.
            while (System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(app).getNextStartedActivity();
                // getNextStartedActivity pops the intent, so intents with no component or for
                // other packages are consumed and skipped.
                if (started != null && started.getComponent() != null
                        && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    next = started;
                    break;
                }
                Thread.sleep(50);
            }
            // Names files by order and class: the third screen of a class Foo becomes 03-Foo.png.
            File file = new File(screens, String.format("%02d-%s.png", ++count, screen.getSimpleName()));
            snapshot(activity, file);
            System.out.println("screen " + count + ": " + screen.getName() + " -> " + file.getPath());
        }
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from getting a zero size when the decor view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
