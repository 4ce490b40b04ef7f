/*
 * Drives the app's first-use flow against the backend that AppHarness.server() sets up: a launcher
 * start of the welcome screen, the screen it leads to, and picking a pet on the pet-choice screen.
 * The launch helper builds the splash, advances the main looper by three seconds and returns the
 * class name of the next started screen, so each launch test depends on that delay. A pet choice
 * is checked on the backend by reading back the first owned pet with ownedPet, using the token
 * from AppHarness.storeLogin. Each test logs in with a different phone number.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bririlor.petbook.activity.ChoosePetActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

/** Jobs 1 and 5: start with a stored login, and choosing the first pet. */
@RunWith(RobolectricTestRunner.class)
public class FirstUseJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, ahead of any login or post made below.
        AppHarness.server();
    }

    static String launch() {
        // The launcher intent for the package, so the splash starts as it would from the home
        // screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bririlor.petbook");
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Advances the paused main looper by three seconds so delayed work posted by the splash
        // runs before the next started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return AppHarness.nextStarted().getComponent().getClassName();
    }

    static String ownedPet(String token) throws IOException {
        JsonObject reply = AppHarness.post("v1/pets/owned", new FormBody.Builder().build(), token);
        // Takes the id of the first entry in the result array; an empty array makes get(0) throw
        // and fail the test, so callers must have bought or chosen a pet first.
        return reply.getAsJsonArray("result").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void aStoredLoginStartsAtPetChoiceUntilTheUserHasAPet() throws Exception {
        String token = AppHarness.storeLogin("13970001001").getToken();
        // With no pet yet, the splash must lead to the pet choice.
        assertEquals(ChoosePetActivity.class.getName(), launch());
        // Pet 1 is bought through the API, not the UI, and a second launch must then go to the
        // main screen.
        AppHarness.post("v1/pets/purchase", new FormBody.Builder().add("id", "1").build(), token);
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void backDuringTheSplashOpensNoLoginAfterIt() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bririlor.petbook");
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Back is pressed and the splash is torn down before the three-second idle, so a start
        // still queued for after the delay would show up in the assertion below.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theFirstPetIsThePageShown() throws Exception {
        String token = AppHarness.storeLogin("13970001002").getToken();
        ChoosePetActivity choose = Robolectric.buildActivity(ChoosePetActivity.class).setup().get();
        waitFor("free pets", () -> choose.findViewById(R.id.tvEnter).isShown());
        ViewPager pets = choose.findViewById(R.id.vpPets);
        // Three free pets are offered; page index 2 must give the pet with id "3", and the next
        // test expects index 0 to give "1".
        assertEquals(3, pets.getAdapter().getCount());
        pets.setCurrentItem(2);
        // One second of looper time lets the pager's scroll to page 2 settle before the Enter tap
        // reads the current page.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        choose.findViewById(R.id.tvEnter).performClick();
        assertEquals(MainActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertEquals("3", ownedPet(token));
    }

    @Test
    public void enteringWithoutSwipingTakesTheFirstPet() throws Exception {
        String token = AppHarness.storeLogin("13970001003").getToken();
        ChoosePetActivity choose;
        synchronized (AppHarness.server()) { // the pets arrive after the first frame, as on a device
            choose = Robolectric.buildActivity(ChoosePetActivity.class).setup().get();
        }
        waitFor("free pets", () -> choose.findViewById(R.id.tvEnter).isShown());
        choose.findViewById(R.id.tvEnter).performClick();
        // The started main screen is taken but not checked; only the owned pet matters in this
        // test.
        AppHarness.nextStarted();
        assertEquals("1", ownedPet(token));
    }
}
