// Plain stand-in for UMeng's analytics set-up (com.umeng.umsdk:common): the served jars carry bytecode that the JVM under Robolectric refuses to verify.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // The appKey is ignored; the SDK needs it to start.
        Log.d("UMConfigure", "analytics stand-in, channel " + channel);
    }
}
