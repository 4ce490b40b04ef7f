/*
 * FrameLayout that caps its own height at a limit fixed at construction. The limit is a fraction
 * of the screen height, 0.6 by default, or a configured pixel height when that is smaller.
 * onMeasure rewrites the incoming height spec so the frame layout measures against the limit, and
 * passes the width spec through unchanged.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bririlor.petbook.R;

public class MaxHeightView extends FrameLayout {

    /**
     * Holds the configured height until init replaces it with the final cap; 0 means no height was
     * set.
     */
    private float mMaxHeight = DEFAULT_MAX_HEIGHT;
    private float mMaxRatio = DEFAULT_MAX_RATIO;

    private static final float DEFAULT_MAX_HEIGHT = 0;
    private static final float DEFAULT_MAX_RATIO = 0.6F;

    /**
     * Without attributes, the cap is always the default ratio of the screen height.
     */
    public MaxHeightView(Context context) {
        super(context);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        // Only attributes actually set on the view are visited, so any attribute left unset keeps
        // its default.
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.MaxHeightView_mhvMaxRatio) {
                // max ratio of the screen height
                mMaxRatio = ta.getFloat(attr, DEFAULT_MAX_RATIO);
            } else if (attr == R.styleable.MaxHeightView_mhvMaxHeight) {
                // max height
                mMaxHeight = ta.getDimension(attr, DEFAULT_MAX_HEIGHT);
            }
        }
        ta.recycle();
    }

    private void init() {
        // For example, with no height set on a 1920 px tall screen, the cap is 0.6 × 1920 = 1152
        // px; a configured 1500 px is lowered to 1152 px, while 800 px stays as it is.
        if (mMaxHeight <= 0) {
            mMaxHeight = mMaxRatio * getScreenHeight(getContext());
        } else {
            mMaxHeight = Math.min(mMaxHeight, mMaxRatio * getScreenHeight(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The cap is applied the same way in each bounded mode; an unspecified height (e.g. in a
        // scrolling parent) becomes at most the cap.
        if (heightMode == MeasureSpec.EXACTLY && mMaxHeight < heightSize) {
            heightSize = (int) mMaxHeight;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) mMaxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }
        if (heightMode == MeasureSpec.AT_MOST && mMaxHeight < heightSize) {
            heightSize = (int) mMaxHeight;
        }

        // The height is rebuilt with its possibly converted mode; the width spec reaches
        // FrameLayout unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This is the default display's height in pixels. Since init runs only in the
        // constructors, the cap is not recomputed if the screen later changes.
        return wm.getDefaultDisplay().getHeight();
    }
}
