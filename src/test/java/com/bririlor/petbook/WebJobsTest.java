/*
 * Tests the app's web screens: the banner's WebActivity, the WebViewActivity that hosts a
 * WebFragment, and the cookies a login gives to web pages. Robolectric's WebView shadow records
 * the loaded URL and the JS interfaces without running any page. So bridge finds the object
 * registered as "nativeMethod" and calls its methods by reflection, with the JSON a page would
 * pass. Shares go through the ShareDialog to the WeChat SDK, and AppHarness captures the request.
 */
package com.bririlor.petbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.utils.CookieManagerUtil;

import com.bririlor.petbook.activity.WebActivity;
import com.bririlor.petbook.activity.WebViewActivity;
import com.bririlor.petbook.chat.activity.ChatActivity;
import com.bririlor.petbook.fragment.WebFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /** Calls the page's JS bridge the way the page's script does. */
    static void bridge(WebView page, String method, String json) throws Exception {
        // The object the screen registered for page scripts under that name.
        Object nativeMethod = shadowOf(page).getJavascriptInterface("nativeMethod");
        // The method must be public and take a single String, which is how the page calls it.
        nativeMethod.getClass().getMethod(method, String.class).invoke(nativeMethod, json);
    }

    static String share(String title) {
        // The share payload: the page URL and logo on the test backend, the given title, and a
        // fixed body.
        return "{\"share_url\":\"" + AppHarness.server().baseUrl() + "page/activity\",\"share_title\":\"" + title
                + "\",\"share_body\":\"一起记账\",\"share_logo\":\"" + AppHarness.server().baseUrl() + "static/logo.png\"}";
    }

    @Test
    public void theBannerPageLoadsForAndroidAndItsBridgeJumpsSharesAndCloses() throws Exception {
        // Installs the WeChat app, which the share dialog needs before it can send anything.
        AppHarness.installWeChat();
        AppHarness.storeLogin("13911000301");
        MyTabJobsTest.myTab().findViewById(R.id.ivBanner).performClick();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, AppHarness.nextStarted()).setup();
        WebView page = web.get().findViewById(R.id.webview);
        // The page loaded for Android carries clientType=android.
        assertEquals(AppHarness.server().baseUrl() + "page/activity?clientType=android", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // A jump payload from the page opens ChatActivity.
        bridge(page, "returnNativeMethod", "{\"skip_code\":\"106\"}");
        assertEquals(ChatActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        bridge(page, "shareMethod", share("活动"));
        // The tvFriend option shares to the timeline scene.
        AppHarness.dialog(web.get().getSupportFragmentManager(), "ShareDialog").findViewById(R.id.tvFriend).performClick();
        SendMessageToWX.Req shared = AppHarness.sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        assertEquals("活动", shared.message.title);
        assertEquals(AppHarness.server().baseUrl() + "page/activity", ((WXWebpageObject) shared.message.mediaObject).webpageUrl);

        // A payload of type 0 closes the screen.
        bridge(page, "returnNativeMethod", "{\"type\":\"0\"}");
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
    }

    @Test
    public void theBillTabsFloatOpensTheWebFragmentPageWhoseBridgeSharesAndCloses() throws Exception {
        AppHarness.installWeChat();
        AppHarness.storeLogin("13911000302");
        MyTabJobsTest.openMain().findViewById(R.id.ivFloat).performClick();
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, AppHarness.nextStarted()).setup();
        // Recreating the screen must not add a second WebFragment on top of the one that was
        // restored.
        web.recreate();
        assertEquals(1, web.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WebFragment).count());
        // The fragment sits in the flWeb container.
        WebFragment fragment = (WebFragment) web.get().getSupportFragmentManager().findFragmentById(R.id.flWeb);
        WebView page = fragment.getView().findViewById(R.id.webview);
        assertEquals(AppHarness.server().baseUrl() + "page/activity?clientType=android", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        bridge(page, "shareMethod", share("邀请"));
        // The tvWX option shares to a chat session, with the payload's body as the description.
        AppHarness.dialog(fragment.getChildFragmentManager(), "ShareDialog").findViewById(R.id.tvWX).performClick();
        SendMessageToWX.Req shared = AppHarness.sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertEquals("一起记账", shared.message.description);

        bridge(page, "returnNativeMethod", "{\"type\":\"0\"}");
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        // Destroying the screen also destroys its WebView.
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    /** A login gives the web pages the session and the user id as two cookies. */
    @Test
    public void aLoginGivesTheWebPagesTheSessionAndUserIdCookies() throws Exception {
        LoginEntity login = AppHarness.storeLogin("13911000303");
        // Sets the cookies for the stored login.
        CookieManagerUtil.setupCookie(RuntimeEnvironment.getApplication(), login);
        String cookies = CookieManager.getInstance().getCookie(".alpha-site.example");
        // The cookie string for the site must hold both the session token and the user id. On
        // failure, the assertion message shows the whole string.
        assertTrue(cookies, cookies.contains("SESSIONID=" + login.getToken()) && cookies.contains("UID=" + login.getUserid()));
    }
}
