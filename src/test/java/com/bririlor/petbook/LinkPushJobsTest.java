/*
 * Checks how jump links and opened push notifications route the app: a link or a push becomes a
 * splash start, and the splash or the main screen then opens the screen for the link's skip_code.
 * userWithPet gives a signed-in user who owns pet 1, so the splash goes on to the main screen.
 * coldStart builds the splash from an intent, idles past its wait, asserts that the main screen is
 * next and builds it from that intent. pushOpened delivers a JPush notification-opened broadcast
 * addressed to the app's package, then drains the main looper.
 */
package com.bririlor.petbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.bririlor.core.utils.SPUtil;

import com.bririlor.petbook.activity.LoginByPhoneActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.WebActivity;
import com.bririlor.petbook.activity.WelcomeActivity;
import com.bririlor.petbook.activity.YuSuanEndActivity;
import com.bririlor.petbook.activity.YuSuanExActivity;
import com.bririlor.petbook.chat.activity.ChatActivity;
import com.bririlor.petbook.entity.AppConfigEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class LinkPushJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, ahead of any login or post made below.
        AppHarness.server();
    }

    /** A signed-in user who owns a pet, so the splash goes on to the main screen. */
    private static void userWithPet(String phone) throws Exception {
        String token = AppHarness.storeLogin(phone).getToken();
        // Buying pet 1 makes the user a pet owner.
        AppHarness.post("v1/pets/purchase", new FormBody.Builder().add("id", "1").build(), token);
    }

    /** Cold start from the given intent: the splash, its 3 s wait, the main screen. */
    private static ActivityController<MainActivity> coldStart(Intent intent) {
        Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = AppHarness.nextStarted();
        // Fails unless the user owns a pet, so callers run userWithPet first.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the very intent the splash started, so it keeps that
        // intent's extras.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static void pushOpened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // The action is JPush's notification-opened action and the category is the app's package
        // name; a receiver's filter must list both to match.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName());
        // With null the push carries no extras, the case the last tests expect to be dropped.
        if (extra != null) {
            push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        app.sendBroadcast(push);
        // Broadcasts are delivered through the main looper, so idling here makes the receiver run
        // before the caller checks what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportsLinkOpensTheReportsTabAtItsPage() throws Exception {
        userWithPet("13920000001");
        ActivityController<MainActivity> main = coldStart(new Intent(Intent.ACTION_VIEW,
                Uri.parse("schemeykwl://?skip_code=105&report_index=2")));
        // Once the main screen is up, the report jump is a further started intent; it is given to
        // the running main screen through newIntent after pending work settles.
        Intent jump = AppHarness.nextStarted();
        AppHarness.settle();
        main.newIntent(jump);
        // skip_code 105 must select the reports tab button rbBb.
        assertEquals(R.id.rbBb, ((RadioGroup) main.get().findViewById(R.id.rgBottom)).getCheckedRadioButtonId());
        // Polled because the pager may reach report_index 2 only after the tab switch.
        AppHarness.waitFor("report page 2", () ->
                ((ViewPager) main.get().findViewById(R.id.vp_container)).getCurrentItem() == 2);
    }

    @Test
    public void aTappedPagePushOpensThePageInTheWebScreen() throws Exception {
        userWithPet("13920000002");
        String page = AppHarness.server().baseUrl() + "page/guide";
        // The extra is JSON carrying skip_code 108 and the URL of the page to open.
        pushOpened("{\"skip_code\":\"108\",\"url\":\"" + page + "\"}");
        Intent welcome = AppHarness.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The opened push goes through the splash first, then the main screen, and only after that
        // is the web screen expected.
        coldStart(welcome);
        WebActivity web = AppHarness.started(WebActivity.class);
        // The web screen must load the pushed URL with ?clientType=android appended.
        assertEquals(page + "?clientType=android",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Each code of a link taken while the main screen runs: the splash hands it over and finishes. */
    @Test
    public void everyJumpCodeRoutesToItsScreen() throws Exception {
        userWithPet("13920000003");
        // Waits until the app config is stored before any link is routed.
        AppHarness.waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each row is a link and the class name of the screen it must start; 104 and 107 start the
        // main screen and are checked by tab, and a plain https link opens the web screen.
        String[][] cases = {
                {"schemeykwl://?skip_code=101&id=7&month=2024-05", YuSuanExActivity.class.getName()},
                {"schemeykwl://?skip_code=102&month=2024-05", YuSuanEndActivity.class.getName()},
                {"schemeykwl://?skip_code=103", LoginByPhoneActivity.class.getName()},
                {"schemeykwl://?skip_code=104", MainActivity.class.getName()},
                {"schemeykwl://?skip_code=106", ChatActivity.class.getName()},
                {"schemeykwl://?skip_code=107", MainActivity.class.getName()},
                {"https://example.org/a?b=1", WebActivity.class.getName()},
        };
        for (String[] c : cases) {
            // Drains every started intent left by earlier cases (getNextStartedActivity removes
            // what it returns), so the intent read below belongs to this link.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
            Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(c[0]))).setup();
            // A pause and resume of the running main screen follows each splash, and only then is
            // the next started intent read.
            main.pause().resume();
            Intent next = AppHarness.nextStarted();
            // The link is the failure message, so a failing assertion names the case that broke.
            assertEquals(c[0], c[1], next.getComponent().getClassName());
            // Extras are checked by the code in the link: 101 must carry ID 7 and MONTH, 102 only
            // MONTH, and the https link its own URL under WebActivity's URL key.
            if (c[0].contains("101")) {
                assertEquals(7, next.getIntExtra("ID", 0));
                assertEquals("2024-05", next.getStringExtra("MONTH"));
            } else if (c[0].contains("102")) {
                assertEquals("2024-05", next.getStringExtra("MONTH"));
            } else if (c[0].startsWith("https")) {
                assertEquals(c[0], next.getStringExtra(WebActivity.Companion.getURL()));
            } else if (c[1].equals(MainActivity.class.getName())) {
                // Main-screen codes are checked by delivering the intent to the running main
                // screen and reading the checked bottom tab.
                main.newIntent(next);
                // For example, skip_code=104 ends with 104 and expects the bill tab rbBill, while
                // 107 expects the my tab rbMy.
                int tab = c[0].endsWith("104") ? R.id.rbBill : R.id.rbMy;
                assertEquals(c[0], tab, ((RadioGroup) main.get().findViewById(R.id.rgBottom)).getCheckedRadioButtonId());
            }
        }
    }

    /** An empty push is dropped; a bad JSON body opens the splash with no jump; report_index is carried. */
    @Test
    public void pushBodiesBecomeTheSplashJump() {
        pushOpened(null);
        // A push with no extras starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        pushOpened("not json");
        Intent bad = AppHarness.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), bad.getComponent().getClassName());
        // Unparseable JSON still opens the splash, but without a jumpUri extra.
        assertFalse(bad.hasExtra("jumpUri"));
        pushOpened("{\"skip_code\":\"105\",\"report_index\":\"1\"}");
        // JSON fields become a query on the app's own scheme, skip_code first and then
        // report_index when present; 107 on its own gives just skip_code.
        assertEquals("schemeykwl://?skip_code=105&report_index=1", AppHarness.nextStarted().getStringExtra("jumpUri"));
        pushOpened("{\"skip_code\":\"107\"}");
        assertEquals("schemeykwl://?skip_code=107", AppHarness.nextStarted().getStringExtra("jumpUri"));
    }

    /** A custom message without extras is only logged. */
    @Test
    public void aCustomMessageWithoutExtrasIsOnlyLogged() {
        Application app = RuntimeEnvironment.getApplication();
        // A message-received broadcast that has only a message text and no extras.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
