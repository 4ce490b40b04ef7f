package com.bririlor.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar tint: the window draws its own status bar background (window.statusBarColor) and
 * lays the content out beneath it, which is why BaseActivity pads its padding view by the status
 * bar height. Color and alpha are combined; alpha 0 leaves the bar transparent.
 */
public class SystemBarUtil {

    private final Activity activity;
    private boolean statusBarTintEnabled;
    /**
     * Black at alpha 0, so the bar stays transparent until setTintAlpha raises the alpha.
     */
    private int tintColor = Color.BLACK;
    private float tintAlpha = 0f;

    public SystemBarUtil(Activity activity) {
        this.activity = activity;
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag would make the system draw its own scrim and ignore
            // statusBarColor. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor
            // take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        apply();
    }

    public void setTintColor(int color) {
        tintColor = color;
        apply();
    }

    public void setTintAlpha(float alpha) {
        tintAlpha = alpha;
        apply();
    }

    private void apply() {
        // Before Lollipop, or while disabled, the values are only stored; nothing is drawn.
        if (!statusBarTintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // Alpha is clamped to 0..1 and then scaled. For example, 0.5 becomes 128 (0x80) in the top
        // byte, and tintColor's own alpha byte is discarded.
        int alpha = Math.round(Math.max(0f, Math.min(1f, tintAlpha)) * 255);
        activity.getWindow().setStatusBarColor((alpha << 24) | (tintColor & 0x00FFFFFF));
    }
}
