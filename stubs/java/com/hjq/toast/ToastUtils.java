// Stand-in for ToastUtils (com.hjq.toast): shows a plain android.widget.Toast at the set gravity; written for this app's calls.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application sApp;
    private static int sGravity = -1;
    private static int sX;
    private static int sY;

    public static void init(Application application) {
        sApp = application;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sX = xOffset;
        sY = yOffset;
    }

    public static void show(final CharSequence text) {
        // Toasts need the main thread; calls from elsewhere are posted to it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(sApp, text, Toast.LENGTH_SHORT);
        if (sGravity != -1) {
            toast.setGravity(sGravity, sX, sY);
        }
        toast.show();
    }
}
