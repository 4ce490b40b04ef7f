package com.bririlor.petbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bririlor.petbook.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, run under Robolectric (its host here) against the backend replacement: the
 * launcher activity through MyApplication, the splash's 3 s, then the screen it leads to. Prints
 * each screen with its visible texts and saves a screenshot of the last one to target/start.png.
 * It asserts nothing: run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Prints the backend's address, so the run's output shows where the app was pointed.
     */
    @BeforeClass
    public static void backend() {
        System.out.println("backend: " + AppHarness.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        // The intent a launcher would send, taken from the app's manifest.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bririlor.petbook");
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        show(screen);
        // Moves the main looper's clock on by the splash's 3 s, so its delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = AppHarness.nextStarted();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        screen = Robolectric.buildActivity(type, next).setup().get();
        AppHarness.settle();
        show(screen);
        View root = screen.getWindow().getDecorView();
        // Native graphics mode makes draw give real pixels for the screenshot.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Relative to the working directory. The stream throws if target/ does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + AppHarness.texts(screen.getWindow().getDecorView()));
    }
}
