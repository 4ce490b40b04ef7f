/*
 * FrameLayout that always turns on fitsSystemWindows. It stores the left, top and right system
 * window insets in mInsets and passes only the bottom inset on to the framework. The framework
 * then pads the layout for the bottom inset alone, so its content can extend under the status bar
 * and side bars. On older devices the work happens in fitSystemWindows and on API 20 and up in
 * onApplyWindowInsets.
 */
package com.bririlor.petbook.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * compat to fitwindows.
 */
class CompatFrameLayout : FrameLayout {
    /**
     * 保存系统window inset四个方向的值
     */
    private val mInsets = IntArray(4)

    constructor(context: Context) : super(context) {
        // Every constructor makes this call, so inset dispatch reaches the overrides below no
        // matter how the view is created.
        setFitsSystem()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setFitsSystem()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setFitsSystem()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setFitsSystem()
    }

    /**
     * See [View.fitSystemWindows].
     */
    override fun fitSystemWindows(insets: Rect): Boolean {
        // Below KitKat, all four insets pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mInsets[0] = insets.left
            mInsets[1] = insets.top
            mInsets[2] = insets.right
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        // The parent applies whatever is left in the rect, which here is only the bottom value.
        return super.fitSystemWindows(insets)
    }

    /**
     * See [View.onApplyWindowInsets].
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Below API 20, the insets are returned as they are, without passing through the parent
        // implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mInsets[0] = insets.systemWindowInsetLeft
            mInsets[1] = insets.systemWindowInsetTop
            mInsets[2] = insets.systemWindowInsetRight
            // For example, a 72 px status bar and a 126 px navigation bar store 72 as the top
            // value and hand on (0, 0, 0, 126).
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(
                    0, 0, 0,
                    insets.systemWindowInsetBottom))
        }
        return insets
    }

    fun setFitsSystem() {
        this@CompatFrameLayout.fitsSystemWindows = true
    }
}
