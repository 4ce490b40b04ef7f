/*
 * Starts the app from its launcher intent, as a new user with no stored login. It checks that the
 * application is MyApplication, and that after the splash's 3 seconds the phone login opens and
 * the splash screen finishes.
 */
package com.bririlor.petbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bririlor.petbook.activity.LoginByPhoneActivity;
import com.bririlor.petbook.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    @Test
    public void aNewUserReachesThePhoneLoginAfterTheSplash() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bririlor.petbook");
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        WelcomeActivity welcome = (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, launcher)
                .setup().get();
        // Advancing the main looper by 3 seconds runs the splash's delayed work at once, without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        AppHarness.started(LoginByPhoneActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
