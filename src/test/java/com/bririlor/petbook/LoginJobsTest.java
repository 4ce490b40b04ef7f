/*
 * Drives the login screens as a user would and checks the outcome in the UI and on the backend.
 * Small helpers type into fields, tap only views that are enabled, wait for a toast text, assert
 * the next started screen and fetch the last SMS code the backend recorded for a phone. The flows
 * covered are an SMS code followed by setting a password and choosing a pet, a password login with
 * a forgot-password reset, WeChat authorisation followed by binding a phone, and a session logged
 * out on the backend and met on the pet-choice screen. A successful login is read back from SPUtil
 * under KEY_TOKEN as a LoginEntity so its flags can be checked.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.started;
import static com.bririlor.petbook.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.ChoosePetActivity;
import com.bririlor.petbook.activity.LoginByPhoneActivity;
import com.bririlor.petbook.activity.LoginByPwdActivity;
import com.bririlor.petbook.activity.PhoneLoginActivity;
import com.bririlor.petbook.activity.SetLoginPwdActivity;
import com.bririlor.petbook.activity.VerifyPhoneActivity;
import com.bririlor.petbook.activity.WebActivity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

/** Jobs 2-4 and 16: log in by SMS code, by password (and forgot password), with WeChat; session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, ahead of any login or post made below.
        AppHarness.server();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        // Fails with the view's resource entry name when the view is disabled, so a test never
        // clicks a control the user could not press.
        assertTrue("enabled: " + screen.getResources().getResourceEntryName(id), screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    static void toast(String text) {
        // Polls until the newest toast has this text; an older toast with the same text that is
        // still the latest would also satisfy it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void nextIs(Class<?> screen) {
        assertEquals(screen.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    static String code(String phone) {
        // The code the backend last issued for the phone, read from the server object rather than
        // from an SMS.
        return AppHarness.server().lastCode(phone);
    }

    @Test
    public void aNewUserLogsInBySmsCodeAndSetsAPassword() throws Exception {
        String phone = "13970000001";
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.tvCode);
        type(login, R.id.etPhone, phone);
        tap(login, R.id.tvCode);
        // Tapping for a code starts a countdown that disables the button.
        waitFor("countdown", () -> !getCode.isEnabled());
        // The label counts down one step per second: 60s at once, 50s after 10 s of looper time,
        // and after the full 60 s the button is enabled again with its original label.
        assertEquals("60s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("50s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        // The wait for the app config comes before the agreement tap, whose target must be the
        // backend's page/protocol URL.
        waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        tap(login, R.id.tvAgreement);
        assertEquals(AppHarness.server().baseUrl() + "page/protocol",
                AppHarness.nextStarted().getStringExtra(WebActivity.Companion.getURL()));

        // A leading 9 makes a code that cannot equal the issued one, so the backend must reject it
        // with the wrong-code toast.
        type(login, R.id.etCode, "9" + code(phone));
        tap(login, R.id.tvOk);
        toast("验证码错误");
        // The real code logs in a new user, who is then sent to set a password.
        type(login, R.id.etCode, code(phone));
        tap(login, R.id.tvOk);

        SetLoginPwdActivity setPwd = started(SetLoginPwdActivity.class);
        type(setPwd, R.id.etPwd, "secret1");
        type(setPwd, R.id.etConfirmPwd, "secret1");
        tap(setPwd, R.id.tvOk);
        nextIs(ChoosePetActivity.class);
        // The stored login must now say that a password is set.
        assertTrue(SPUtil.getObject("KEY_TOKEN", LoginEntity.class).isSetPsw());
        // Logging in with the new password straight through the API, with no token, must return
        // status 200, which shows the password reached the backend.
        assertEquals(200, AppHarness.post("v2/login/mobile-login", new FormBody.Builder().add("loginType", "password")
                .add("mobile", phone).add("password", "secret1").build(), null).get("status").getAsInt());
    }

    @Test
    public void aForgottenPasswordIsResetAndThenLogsIn() throws Exception {
        String phone = "13970000002";
        // The account is created and given a password through the API, and the stored login is
        // then overwritten with null so the screens start signed out.
        String token = AppHarness.storeLogin(phone).getToken();
        AppHarness.post("v2/login/set-password", new FormBody.Builder().add("password", "oldpass1").build(), token);
        SPUtil.saveObject("KEY_TOKEN", null);

        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        // From the SMS screen the user switches to password login, enters the phone and follows
        // forgot password.
        tap(login, R.id.tvLoginPwd);
        LoginByPwdActivity byPwd = started(LoginByPwdActivity.class);
        type(byPwd, R.id.etPhone, phone);
        tap(byPwd, R.id.tvForget);

        VerifyPhoneActivity verify = started(VerifyPhoneActivity.class);
        // The verify screen sends a code without a tap, which disables its code button.
        waitFor("code sent", () -> !verify.findViewById(R.id.tvCode).isEnabled());
        type(verify, R.id.etCode, code(phone));
        tap(verify, R.id.tvNext);
        SetLoginPwdActivity reset = started(SetLoginPwdActivity.class);
        type(reset, R.id.etPwd, "newpass1");
        type(reset, R.id.etConfirmPwd, "newpass1");
        tap(reset, R.id.tvOk);
        // The reset screen finishes once the new password is stored, leaving the password screen
        // still held in byPwd.
        waitFor("reset", reset::isFinishing);

        // On the password screen the etCode field takes the password; the old one must now fail
        // with the wrong-password toast.
        type(byPwd, R.id.etCode, "oldpass1");
        tap(byPwd, R.id.tvOk);
        toast("密码错误");
        type(byPwd, R.id.etCode, "newpass1");
        tap(byPwd, R.id.tvOk);
        nextIs(ChoosePetActivity.class);
    }

    /** The intent WeChat sends back to the app's wxapi.WXEntryActivity with the user's authorisation. */
    static Intent weChatReply(String authCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        resp.state = "test_login";
        Bundle extras = new Bundle();
        // Resp.toBundle writes the auth code and state into the extras that the entry screen
        // reads.
        resp.toBundle(extras);
        // The sdk value is read once, so the version extra and the checksum call below use the
        // same number.
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"));
    }

    @Test
    public void aWeChatUserBindsAPhone() throws Exception {
        String phone = "13970000003";
        AppHarness.installWeChat();
        ActivityController<LoginByPhoneActivity> screen = Robolectric.buildActivity(LoginByPhoneActivity.class).setup();
        tap(screen.get(), R.id.tvWeChat);
        Intent request = AppHarness.nextStarted();
        // The tap must start an activity in the WeChat package with an auth request for the
        // snsapi_userinfo scope.
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);

        // The login screen is paused while the reply screen runs, as when WeChat is in front, and
        // resumed afterwards.
        screen.pause();
        // The auth code is wx- plus the phone, so it differs for each test's phone.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("wx-" + phone)).setup().get();
        // The entry screen must have handled the reply and finished by the end of setup.
        assertTrue(entry.isFinishing());
        screen.resume();

        // Binding a phone follows on PhoneLoginActivity, and completing it must lead to pet choice
        // with isBindMobile set in the stored login.
        PhoneLoginActivity bind = started(PhoneLoginActivity.class);
        type(bind, R.id.etPhone, phone);
        tap(bind, R.id.tvCode);
        waitFor("code sent", () -> !bind.findViewById(R.id.tvCode).isEnabled());
        type(bind, R.id.etCode, code(phone));
        tap(bind, R.id.tvEnter);
        nextIs(ChoosePetActivity.class);
        assertTrue(SPUtil.getObject("KEY_TOKEN", LoginEntity.class).isBindMobile());
    }

    @Test
    public void anExpiredSessionOpensThePhoneLogin() throws Exception {
        String token = AppHarness.storeLogin("13970000004").getToken();
        ChoosePetActivity choose = Robolectric.buildActivity(ChoosePetActivity.class).setup().get();
        waitFor("pets", () -> choose.findViewById(R.id.tvEnter).isShown());
        // The logout is made on the backend only, so the app still holds the old token; the
        // request behind Enter must then land on the SMS login screen.
        AppHarness.post("v2/user/logout", new FormBody.Builder().build(), token);
        tap(choose, R.id.tvEnter);
        nextIs(LoginByPhoneActivity.class);
    }
}
