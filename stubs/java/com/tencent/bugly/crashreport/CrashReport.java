// Plain stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport): the served SDK reports to its own servers at start, which can't be reached from here.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Installs no crash handler, unlike Bugly.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
