// Stand-in for CalendarView (com.haibin.calendarview) MonthView: draws CalendarView's 6x7 grid through the subclass's hooks, written for this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MonthView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    // Set by CalendarView: the 42 cells, the selected day and the view to report taps to.
    CalendarView mParent;
    List<Calendar> mItems = new ArrayList<>();
    Calendar mSelected;
    private final GestureDetector mDetector;

    public MonthView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Colors and text sizes are fixed here rather than taken from the layout's calendar color
        // attributes, as CalendarView's month views do.
        initTextPaint(mCurMonthTextPaint, 0xFF333333, 15 * density);
        initTextPaint(mOtherMonthTextPaint, Color.LTGRAY, 15 * density);
        initTextPaint(mSelectTextPaint, Color.WHITE, 15 * density);
        initTextPaint(mCurDayTextPaint, 0xFFFF797C, 15 * density);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFFFF797C);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mItemWidth <= 0 || mItemHeight <= 0) {
                    return false;
                }
                int column = Math.min(6, (int) e.getX() / mItemWidth);
                int row = Math.min(5, (int) e.getY() / mItemHeight);
                mParent.onDayClick(mItems.get(row * 7 + column));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A horizontal fling shows the next (leftwards) or previous month.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Months change only through a fling here, with no paging animation, unlike
                // CalendarView's swipeable month pager.
                mParent.onSwipe(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private static void initTextPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (6 * 50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / 6;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = !TextUtils.isEmpty(calendar.getScheme());
            boolean isSelected = mSelected != null && calendar.toString().equals(mSelected.toString());
            boolean drawScheme = hasScheme;
            if (isSelected) {
                // The hook's result says whether the scheme background is drawn under the selection.
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /** Called before the cells are drawn, once the item size is known. */
    protected void onPreviewHook() {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
