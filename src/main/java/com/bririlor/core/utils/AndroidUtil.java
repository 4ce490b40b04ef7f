package com.bririlor.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bririlor.core.base.BaseApplication;

/**
 * Device and app facts read through the application (BaseApplication.INSTANCE). The strings go
 * into HTTP headers, so they are never null and hold printable ASCII only.
 */
public class AndroidUtil {

    private static Context context() {
        // Every lookup goes through the application instance, so callers pass no Context.
        return BaseApplication.Companion.getINSTANCE();
    }

    public static String getAppVersionName() {
        try {
            Context context = context();
            return ascii(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Empty rather than null, so the header value stays valid.
            return "";
        }
    }

    /**
     * ANDROID_ID needs no permission, unlike the IMEI.
     */
    public static String getDeviceId() {
        // ascii() turns a null ANDROID_ID into "".
        return ascii(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceName() {
        return ascii(Build.MODEL);
    }

    public static String getOsVersion() {
        return ascii(Build.VERSION.RELEASE);
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight() {
        // The dimension is looked up by name in the framework package. An id of 0 means it was not
        // found, and the height is then 0 with no padding.
        int id = context().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context().getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28 px.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    // Keeps printable ASCII only (OkHttp rejects other characters in header values).
    private static String ascii(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only 0x20 to 0x7E is kept. Tabs, newlines, DEL and every non-ASCII character are
            // dropped, so "Pixel 7 é" becomes "Pixel 7 ".
            if (c >= 0x20 && c < 0x7f) sb.append(c);
        }
        return sb.toString();
    }
}
