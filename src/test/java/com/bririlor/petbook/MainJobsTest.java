/*
 * Checks the main screen's tabs and its startup prompts, reusing MyTabJobsTest's helpers and its
 * static main controller to open the screen for the stored login. shownPage runs pending
 * main-looper work, then picks the single fragment in the flMain container that is not hidden,
 * asserting there is at most one. The prompt tests find dialogs by their fragment tags in the
 * screen's support fragment manager, with the number of bills and the stored PRF_UPDATE_APP value
 * deciding which prompt is due.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.MyTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.FeedbackActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.fragment.BaobiaoFragment;
import com.bririlor.petbook.fragment.BillFragment;
import com.bririlor.petbook.fragment.MyFragment;
import com.bririlor.petbook.fragment.WebFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, ahead of any login or post made below.
        AppHarness.server();
    }

    /** The page of the main screen that is not hidden. */
    static Fragment shownPage(MainActivity main) {
        // Idling first lets fragment transactions started by a tab click take effect before the
        // fragments are inspected.
        ShadowLooper.idleMainLooper();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.flMain && !f.isHidden()) {
                // A second visible page in the container fails here; null is returned when none is
                // visible.
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void theUpdatePromptShowsAndTheFourTabsSwitch() throws Exception {
        AppHarness.storeLogin("13911000201");
        MainActivity main = MyTabJobsTest.openMain();
        // The update dialog must show version V1.3.0, and the bill tab must be the first page
        // shown.
        assertEquals("版本号：V1.3.0", text(AppHarness.dialog(main.getSupportFragmentManager(), "updatedAppDialog"), R.id.tvVersion));
        assertEquals(BillFragment.class, shownPage(main).getClass());
        main.findViewById(R.id.rbBb).performClick();
        assertEquals(BaobiaoFragment.class, shownPage(main).getClass());
        main.findViewById(R.id.rbFx).performClick();
        Fragment found = shownPage(main);
        // The rbFx tab must show a WebFragment loading the backend's page/activity URL with the
        // client type appended.
        assertEquals(WebFragment.class, found.getClass());
        assertEquals(AppHarness.server().baseUrl() + "page/activity?clientType=android",
                shadowOf((WebView) found.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        main.findViewById(R.id.rbMy).performClick();
        assertEquals(MyFragment.class, shownPage(main).getClass());
        main.findViewById(R.id.rbBill).performClick();
        assertEquals(BillFragment.class, shownPage(main).getClass());
    }

    @Test
    public void theMainScreenOpensBeforeAnyAppConfigIsStored() throws Exception {
        AppHarness.storeLogin("13911000204");
        AppHarness.waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        SPUtil.saveObject("APP_CONFIG", null); // as on a first launch whose config has not come yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a stored config the main screen must still open on the bill tab.
        assertEquals(BillFragment.class, shownPage(main).getClass());
    }

    @Test
    public void aSatisfiedRatingOpensTheStoreAndAComplaintTheFeedback() throws Exception {
        MyTabJobsTest.addBills(AppHarness.storeLogin("13911000202").getToken(), 5); // the prompt comes after 5 bills
        SPUtil.setString("PRF_UPDATE_APP", "V1.3.0"); // this version was offered before
        ViewGroup menu = MyTabJobsTest.myTab().findViewById(R.id.llItems);
        // myTab has just set the shared static controller, and its activity holds the dialogs.
        MainActivity main = MyTabJobsTest.main.get();
        // The rating prompt is due after five bills; its satisfied button must open the store page
        // for the app's package.
        AppHarness.dialog(main.getSupportFragmentManager(), "scoreDialog").findViewById(R.id.tvSatisfy).performClick();
        assertEquals("market://details?id=com.bririlor.petbook", AppHarness.nextStarted().getDataString());

        menu.getChildAt(3).performClick(); // 给我们评分
        // Opening the rating from the menu brings the same dialog back, and its complaint button
        // must open feedback.
        AppHarness.dialog(main.getSupportFragmentManager(), "scoreDialog").findViewById(R.id.tvJeer).performClick();
        AppHarness.started(FeedbackActivity.class);
    }

    @Test
    public void whenTheRatingAndAnUpdateAreBothDueOnlyOnePromptShows() throws Exception {
        MyTabJobsTest.addBills(AppHarness.storeLogin("13911000203").getToken(), 5);
        MainActivity main = MyTabJobsTest.openMain();
        Thread.sleep(1000); // both replies are in while the screen is still busy starting
        AppHarness.settle();
        FragmentManager screen = main.getSupportFragmentManager();
        // Exactly one of the two dialog tags may be present, so the two null checks must differ.
        assertTrue((screen.findFragmentByTag("scoreDialog") == null) != (screen.findFragmentByTag("updatedAppDialog") == null));
    }
}
