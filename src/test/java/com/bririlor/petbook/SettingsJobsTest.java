/*
 * Tests the settings screen opened from the my tab: sending feedback, changing the password,
 * resetting a forgotten one with an SMS code, checking for and downloading an update, and logging
 * out. Each test stores a login for its own phone number with AppHarness.storeLogin, and opens
 * settings through settings(). It then checks toasts, started screens, dialogs found by their
 * tags, and the backend's replies. passwordLogin asks the backend directly whether a password
 * works, so the password tests confirm the change on the server and not just on screen.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.MyTabJobsTest.post;
import static com.bririlor.petbook.MyTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.ChangePwdActivity;
import com.bririlor.petbook.activity.FeedbackActivity;
import com.bririlor.petbook.activity.LoginByPhoneActivity;
import com.bririlor.petbook.activity.MoreSettingActivity;
import com.bririlor.petbook.activity.SetLoginPwdActivity;
import com.bririlor.petbook.activity.VerifyPhoneActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once before any test, so the stored logins and the direct posts have
        // AppHarness.server() to go to.
        AppHarness.server();
    }

    /** Opens the settings of the stored login from their row on the my tab. */
    static MoreSettingActivity settings() {
        ((ViewGroup) MyTabJobsTest.myTab().findViewById(R.id.llItems)).getChildAt(4).performClick(); // 设置
        // The settings row is the fifth child of the my tab's item list, so reordering those rows
        // changes what this opens.
        return AppHarness.started(MoreSettingActivity.class);
    }

    /**
     * setText fills the field at once, without key events, and the field's text watchers still
     * run.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Posts the password login form with no token and returns the backend's status. The tests
     * below take 200 to mean the password was accepted.
     */
    static int passwordLogin(String phone, String password) throws Exception {
        return AppHarness.post("v2/login/mobile-login", new FormBody.Builder().add("loginType", "password")
                .add("mobile", phone).add("password", password).build(), null).get("status").getAsInt();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
        AppHarness.storeLogin("13911000101");
        settings().findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = AppHarness.started(FeedbackActivity.class);
        // Sending with the box still empty: the screen stays open, no toast is shown.
        feedback.findViewById(R.id.tvEnter).performClick();
        // Pending work runs first, so a request or a close started by the tap would show in the
        // checks below.
        AppHarness.settle();
        assertFalse(feedback.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        type(feedback, R.id.etFeedback, "想要更多宠物");
        feedback.findViewById(R.id.tvEnter).performClick();
        // The screen closes once the feedback has been sent, and the toast is read after that.
        AppHarness.waitFor("sent", feedback::isFinishing);
        assertEquals("反馈成功，感谢支持~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordIsChangedAndAForgottenOneIsSetAfterTheSmsCheck() throws Exception {
        String phone = "13911000102";
        // Sets a first password through the backend with the stored login's token, so the change
        // below has an old password to give.
        post(AppHarness.storeLogin(phone).getToken(), "v2/login/set-password", "password", "abc123");
        MoreSettingActivity settings = settings();
        settings.findViewById(R.id.changePwd).performClick();
        ChangePwdActivity change = AppHarness.started(ChangePwdActivity.class);
        type(change, R.id.etPwd, "abc123");
        type(change, R.id.etNewPwd, "xyz789");
        type(change, R.id.etConfirmPwd, "xyz789");
        change.findViewById(R.id.tvOk).performClick();
        AppHarness.waitFor("changed", change::isFinishing);
        assertEquals("登陆密码修改成功", ShadowToast.getTextOfLatestToast());
        // The backend now accepts the new password.
        assertEquals(200, passwordLogin(phone, "xyz789"));

        // The settings screen is still open, so the change screen can be opened from it again for
        // the forgotten-password path.
        settings.findViewById(R.id.changePwd).performClick();
        AppHarness.started(ChangePwdActivity.class).findViewById(R.id.tvForgetPwd).performClick();
        VerifyPhoneActivity verify = AppHarness.started(VerifyPhoneActivity.class);
        // Only the first three and the last four digits of the phone number are shown.
        assertEquals("139****0102", text(verify, R.id.tvPhone));
        // The code button being disabled is taken here as the sign that a code was requested.
        AppHarness.waitFor("the code", () -> !verify.findViewById(R.id.tvCode).isEnabled());
        // The code the backend last issued for this phone.
        type(verify, R.id.etCode, AppHarness.server().lastCode(phone));
        verify.findViewById(R.id.tvNext).performClick();
        SetLoginPwdActivity set = AppHarness.started(SetLoginPwdActivity.class);
        type(set, R.id.etPwd, "qwe456");
        type(set, R.id.etConfirmPwd, "qwe456");
        set.findViewById(R.id.tvOk).performClick();
        // The test waits on the backend itself, since it has no screen closing or toast to check
        // here.
        AppHarness.waitFor("set", () -> passwordLogin(phone, "qwe456") == 200);
    }

    @Test
    public void checkUpdateOffersTheNewVersionAndDownloadsIt() throws Exception {
        AppHarness.storeLogin("13911000103");
        MoreSettingActivity settings = settings();
        settings.findViewById(R.id.checkUpdate).performClick();
        // The update offer is found by its dialog tag in the settings screen's fragment manager.
        View offer = AppHarness.dialog(settings.getSupportFragmentManager(), "updatedAppDialog");
        assertEquals("版本号：V1.3.0", text(offer, R.id.tvVersion));
        offer.findViewById(R.id.tvUpdateBtn).performClick();
        Intent install = AppHarness.nextStarted();
        // The started intent carries the APK MIME type, which hands the downloaded file to the
        // installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as mcjz.apk in the app's external files folder, and its size is 64
        // × 1024 = 65536 bytes.
        assertEquals(64 * 1024, new File(settings.getExternalFilesDir(null), "mcjz.apk").length());
    }

    @Test
    public void logOutEndsTheSessionAndOpensThePhoneLogin() throws Exception {
        String token = AppHarness.storeLogin("13911000104").getToken();
        MoreSettingActivity settings = settings();
        settings.findViewById(R.id.flLoginOut).performClick();
        // The confirm dialog is found by its tag.
        View tips = AppHarness.dialog(settings.getSupportFragmentManager(), "loginOutDialog");
        assertEquals("确认退出当前登录账号吗？", text(tips, R.id.tvContent));
        tips.findViewById(R.id.tvEnter).performClick();
        // the login screen replaces the logged-in screens, so back does not return to them
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK,
                AppHarness.started(LoginByPhoneActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The stored login is cleared.
        assertNull(SPUtil.getObject("KEY_TOKEN", LoginEntity.class));
        // A second logout with the old token now gets status -10000 from the backend.
        assertEquals(-10000, AppHarness.post("v2/user/logout", new FormBody.Builder().build(), token).get("status").getAsInt());
    }
}
