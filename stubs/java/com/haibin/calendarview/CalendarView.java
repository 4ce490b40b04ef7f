// Stand-in for CalendarView (com.haibin.calendarview) CalendarView: a week bar over a month grid drawn by the MonthView class named in the layout's month_view attribute, written for this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    private final MonthView mMonthView;
    private final int mCurYear;
    private final int mCurMonth;
    private final int mCurDay;
    private int mShowYear;
    private int mShowMonth;
    private final Calendar mSelected = new Calendar();
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthChangeListener;

    /** The layout names the month view class in a plain attribute: month_view="pkg.SomeMonthView". */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurYear = now.get(java.util.Calendar.YEAR);
        mCurMonth = now.get(java.util.Calendar.MONTH) + 1;
        mCurDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        mShowYear = mCurYear;
        mShowMonth = mCurMonth;
        mSelected.setYear(mCurYear);
        mSelected.setMonth(mCurMonth);
        mSelected.setDay(mCurDay);

        float density = getResources().getDisplayMetrics().density;
        LinearLayout weekBar = new LinearLayout(context);
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setTextSize(12);
            label.setTextColor(0xFF999999);
            label.setGravity(Gravity.CENTER);
            weekBar.addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (30 * density)));

        String monthViewClass = attrs == null ? null : attrs.getAttributeValue(null, "month_view");
        try {
            mMonthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            // A missing or unloadable month_view throws here, unlike CalendarView, which falls
            // back to its default month view when the attribute is empty.
            throw new IllegalStateException("CalendarView needs month_view=\"<MonthView subclass>\" in its layout", e);
        }
        mMonthView.mParent = this;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        update();
    }

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    /** Marks the days whose yyyyMMdd key (Calendar.toString()) is in the map with that entry's scheme. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        update();
    }

    /**
     * The smooth flag is ignored, so the month switches at once with no scrolling animation,
     * unlike CalendarView, which animates the move when it is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smooth) {
        select(year, month, day, false);
    }

    public void scrollToCurrent(boolean smooth) {
        select(mCurYear, mCurMonth, mCurDay, false);
    }

    void onDayClick(Calendar calendar) {
        select(calendar.getYear(), calendar.getMonth(), calendar.getDay(), true);
    }

    void onSwipe(int months) {
        int index = mShowYear * 12 + mShowMonth - 1 + months;
        int year = index / 12;
        int month = index % 12 + 1;
        select(year, month, year == mCurYear && month == mCurMonth ? mCurDay : 1, false);
    }

    /** Shows the day's month and selects the day: onMonthChange first (when the month changes), then onCalendarSelect. */
    private void select(int year, int month, int day, boolean isClick) {
        boolean monthChanged = year != mShowYear || month != mShowMonth;
        mShowYear = year;
        mShowMonth = month;
        mSelected.setYear(year);
        mSelected.setMonth(month);
        mSelected.setDay(day);
        update();
        if (monthChanged && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
        if (mSelectListener != null) {
            Calendar selected = mSelected;
            for (Calendar calendar : mMonthView.mItems) {
                if (calendar.toString().equals(mSelected.toString())) {
                    selected = calendar;
                }
            }
            mSelectListener.onCalendarSelect(selected, isClick);
        }
    }

    /** Rebuilds the 42 cells of the shown month, starting on the Sunday on or before its 1st. */
    private void update() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(mShowYear, mShowMonth - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar calendar = new Calendar();
            calendar.setYear(day.get(java.util.Calendar.YEAR));
            calendar.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            calendar.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            calendar.currentMonth = calendar.getYear() == mShowYear && calendar.getMonth() == mShowMonth;
            calendar.currentDay = calendar.getYear() == mCurYear && calendar.getMonth() == mCurMonth
                    && calendar.getDay() == mCurDay;
            Calendar scheme = mSchemes.get(calendar.toString());
            if (scheme != null) {
                calendar.setScheme(scheme.getScheme());
            }
            items.add(calendar);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.mItems = items;
        mMonthView.mSelected = mSelected;
        mMonthView.invalidate();
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);

        /**
         * This stub has no date range and never calls onCalendarOutOfRange, whereas CalendarView
         * reports days outside its set range through it.
         */
        void onCalendarOutOfRange(Calendar calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
