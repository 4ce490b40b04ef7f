/*
 * Month grid for a calendar view library. For each day it draws the day's number, a filled circle
 * behind the selected day and a light circle behind today. A day's scheme string picks one extra
 * mark: "1" draws a small dot at the bottom of the cell, while "2" and "3" draw one of two
 * characters below the number, in grey or in red. The paints are set up once in the constructor,
 * and onPreviewHook clears fake bold on the inherited text paints. onDrawScheme draws nothing, so
 * all scheme marks come from onDrawText.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.bririlor.core.utils.AndroidUtil;

public class CustomMonthView extends MonthView {

    /**
     * Radius of the circles behind the selected day and today; mPointRadius sizes the dot for
     * scheme "1".
     */
    private int mRadius = AndroidUtil.dp2px(13.5f);
    private float mPointRadius = AndroidUtil.dp2px(1.5f);
    private Paint mCurrentDayPaint = new Paint();
    private Paint mPointPaint = new Paint();
    protected Paint mSchemeTextPaint1 = new Paint();
    protected Paint mSchemeTextPaint2 = new Paint();

    public CustomMonthView(Context context) {
        super(context);
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xFFF5F5F7);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(0xFFFF797C);
        mSchemeTextPaint1.setAntiAlias(true);
        mSchemeTextPaint1.setTextAlign(Paint.Align.CENTER);
        mSchemeTextPaint1.setColor(0xFFADADAD);
        mSchemeTextPaint1.setTextSize(AndroidUtil.dp2px(10.0f));
        mSchemeTextPaint2.setAntiAlias(true);
        mSchemeTextPaint2.setTextAlign(Paint.Align.CENTER);
        mSchemeTextPaint2.setColor(0xFFFF797C);
        mSchemeTextPaint2.setTextSize(AndroidUtil.dp2px(10.0f));
    }

    @Override
    protected void onPreviewHook() {
        mCurMonthTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);
        mSelectTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Circles are centred in the cell, at x plus half the item width and y plus half the item
        // height.
        int cx = x + mItemWidth / 2;
        canvas.drawCircle(cx, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;
        // A selected day shows only its number in the selection paint; today's circle and the
        // scheme marks are not drawn for it.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                    mSelectTextPaint);
        } else {
            if (calendar.isCurrentDay()) {
                // Today's light circle is drawn before the number, so the number lands on top of
                // it.
                canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);
            }
            String scheme = calendar.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if (scheme.equals("1")) {
                    // The dot sits just above the cell's bottom edge, at y + mItemHeight less a
                    // small offset.
                    canvas.drawCircle(cx, mItemHeight + y - AndroidUtil.dp2px(1.0f), mPointRadius, mPointPaint);
                }else if (scheme.equals("2")) {
                    // Adding mItemHeight / 2.5 to the baseline puts the character below the day
                    // number; in an 80 px cell it sits 32 px lower.
                    canvas.drawText("借", cx, mTextBaseLine + y + mItemHeight / 2.5f, mSchemeTextPaint1);
                }else if (scheme.equals("3")) {
                    canvas.drawText("还", cx, mTextBaseLine + y + mItemHeight / 2.5f, mSchemeTextPaint2);
                }
            }
            // The paint is chosen in order: today first, then days of the shown month, then days
            // from the neighbouring months.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }
}
