package com.bririlor.petbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the app's jobs as a user would: the backend replacement in-process on a free loopback port
 * (the app is pointed at it by the petbook.baseUrl setting), the main looper driven while the
 * app's requests run on their own threads, and each started screen launched in turn.
 */
public final class AppHarness {
    /**
     * One backend serves the whole test JVM and is shared by every test class.
     */
    private static BackendServer server;

    private AppHarness() {}

    /** Starts the backend once; call it from @BeforeClass, before the application is created. */
    public static BackendServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = BackendServer.start(0);
            // The app reads this setting when it builds its client, so it has to be set before the
            // application is created.
            System.setProperty("petbook.baseUrl", server.baseUrl());
        }
        return server;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // Idling runs the replies the request threads posted to the main looper; the sleep
                // gives those threads time to finish.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets the app's requests in flight come back and their replies run. */
    public static void settle() {
        // There is no condition here: it always idles for the full 600 ms, whether or not anything
        // is pending.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of the given class and launches it from that intent. */
    public static <T extends Activity> T started(Class<T> screen) {
        final Intent[] next = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), () -> {
            // Each call takes the intent off the queue, so activities started before the wanted
            // one are dropped.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && screen.getName().equals(next[0].getComponent().getClassName());
        });
        // The screen is built from the intent the app sent, so its extras reach it.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The intent of the next activity the app starts, whatever it is. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("an activity start", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Signs the phone's user in through the backend and stores the login as the app does. */
    public static LoginEntity storeLogin(String phone) throws IOException {
        // This asks the backend to issue a code, which lastCode then reads back for the login.
        post("v2/login/mobile-login-code", new FormBody.Builder().add("mobile", phone).build(), null);
        JsonObject reply = post("v2/login/mobile-login", new FormBody.Builder().add("loginType", "code")
                .add("mobile", phone).add("code", server().lastCode(phone)).build(), null);
        LoginEntity login = new Gson().fromJson(reply.get("result"), LoginEntity.class);
        // Stored under the key the app reads its login from.
        SPUtil.saveObject("KEY_TOKEN", login);
        return login;
    }

    /** A request to the backend made by the test itself (not by the app), with an optional token. */
    public static JsonObject post(String path, FormBody body, String token) throws IOException {
        Request.Builder request = new Request.Builder().url(server().baseUrl() + path).post(body);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The response is closed even when parsing fails.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** The view of the dialog fragment shown under the tag, once it is shown. */
    public static View dialog(FragmentManager manager, String tag) {
        final Fragment[] shown = new Fragment[1];
        // A non-null view means the dialog has also created its content, not just been added.
        waitFor("dialog " + tag, () -> (shown[0] = manager.findFragmentByTag(tag)) != null && shown[0].getView() != null);
        return shown[0].getView();
    }

    /** Installs a WeChat package with the signature the WeChat SDK checks, so the SDK hands its requests to it. */
    public static void installWeChat() throws ReflectiveOperationException {
        // The signature is read from the SDK itself, so the fake package always matches what this
        // SDK version checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The next message the WeChat SDK handed to WeChat, read back by the SDK. */
    public static SendMessageToWX.Req sentToWeChat() {
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the extras the SDK wrote into the intent.
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with everything below it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Asserts that the view shows the given text somewhere below it. */
    public static void assertShows(View root, String text) {
        for (String shown : texts(root)) {
            if (shown.contains(text)) {
                return;
            }
        }
        // This always fails here; comparing the wanted text with the list puts both in the failure
        // message.
        assertEquals("a text containing '" + text + "'", texts(root).toString());
    }
}
