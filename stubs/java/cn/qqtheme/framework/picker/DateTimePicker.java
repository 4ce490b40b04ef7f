// Stand-in for AndroidPicker (cn.qqtheme.framework.picker) DateTimePicker: a bottom dialog with the header view over NumberPicker columns for the date (and time), written for this app's calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker {

    // Date modes and time modes as the callers pass them.
    static final int YEAR_MONTH_DAY = 0;
    static final int YEAR_MONTH = 1;
    static final int MONTH_DAY = 2;
    static final int NONE = -1;

    private final Activity activity;
    final int dateMode;
    private final int timeMode;
    private boolean canceledOnTouchOutside = true;
    private float lineSpaceMultiplier;
    private int textSize;
    private int dividerColor;
    private int labelTextColor = 0xFF666666;
    private int textColor;
    private int contentPaddingLeftRight;
    private int contentPaddingTopBottom;
    private boolean useWeight;
    private int animationStyle;
    private int gravity = Gravity.BOTTOM;
    private int topLineHeight;
    private boolean resetWhileWheel;
    private View headerView;
    private String[] labels = {"年", "月", "日", "时", "分"};
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2099, endMonth = 12, endDay = 31;
    int selectedYear, selectedMonth, selectedDay;
    private int selectedHour, selectedMinute;
    private Dialog dialog;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        this.activity = activity;
        this.dateMode = dateMode;
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    public void setTextSize(int size) {
        // This stub only stores the text size, text color, line spacing and reset flag and never
        // reads them, unlike AndroidPicker, whose wheels apply them. The columns keep
        // NumberPicker's own text size, color and spacing, and changing the year or month keeps
        // the later columns' selection where it fits instead of resetting it.
        textSize = size;
    }

    public void setDividerColor(int color) {
        // In this stub the color is used only for the line under the header, and NumberPicker's
        // own dividers keep their color, unlike AndroidPicker, where it colors the wheel's divider
        // lines.
        dividerColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Padding around the columns, in dp. */
    public void setContentPadding(int leftRight, int topBottom) {
        contentPaddingLeftRight = leftRight;
        contentPaddingTopBottom = topBottom;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setAnimationStyle(int styleRes) {
        animationStyle = styleRes;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Height in px of the divider line under the header; 0 leaves it out. */
    public void setTopLineHeight(int height) {
        topLineHeight = height;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** Presets the columns; an hour or minute of -1 keeps the current time. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (hour >= 0 && minute >= 0) {
            selectedHour = hour;
            selectedMinute = minute;
        }
    }

    /** Texts after the year, month, day, hour and minute columns; empty ones are left out. */
    public void setLabel(String year, String month, String day, String hour, String minute) {
        labels = new String[]{year, month, day, hour, minute};
    }

    public void setResetWhileWheel(boolean reset) {
        resetWhileWheel = reset;
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    public String getSelectedYear() {
        return dateMode == MONTH_DAY ? "" : String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return pad(selectedMonth);
    }

    public String getSelectedDay() {
        return dateMode == YEAR_MONTH ? "" : pad(selectedDay);
    }

    public String getSelectedHour() {
        return timeMode == NONE ? "" : pad(selectedHour);
    }

    public String getSelectedMinute() {
        return timeMode == NONE ? "" : pad(selectedMinute);
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (headerView != null) {
            root.addView(headerView);
        }
        if (topLineHeight > 0) {
            View line = new View(activity);
            line.setBackgroundColor(dividerColor);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight));
        }
        LinearLayout columns = new LinearLayout(activity);
        columns.setGravity(Gravity.CENTER);
        columns.setPadding((int) (contentPaddingLeftRight * density), (int) (contentPaddingTopBottom * density),
                (int) (contentPaddingLeftRight * density), (int) (contentPaddingTopBottom * density));
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        clampDate();
        if (dateMode != MONTH_DAY) {
            yearPicker = addColumn(columns, labels[0]);
            setRange(yearPicker, startYear, endYear, selectedYear, false);
            yearPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
                selectedYear = newValue;
                updateMonthAndDay();
            });
        }
        monthPicker = addColumn(columns, labels[1]);
        monthPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            selectedMonth = newValue;
            updateMonthAndDay();
        });
        if (dateMode != YEAR_MONTH) {
            dayPicker = addColumn(columns, labels[2]);
            dayPicker.setOnValueChangedListener((picker, oldValue, newValue) -> selectedDay = newValue);
        }
        updateMonthAndDay();
        if (timeMode != NONE) {
            NumberPicker hourPicker = addColumn(columns, labels[3]);
            setRange(hourPicker, 0, 23, selectedHour, true);
            hourPicker.setOnValueChangedListener((picker, oldValue, newValue) -> selectedHour = newValue);
            NumberPicker minutePicker = addColumn(columns, labels[4]);
            setRange(minutePicker, 0, 59, selectedMinute, true);
            minutePicker.setOnValueChangedListener((picker, oldValue, newValue) -> selectedMinute = newValue);
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        return dialog;
    }

    private NumberPicker addColumn(LinearLayout columns, String label) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        columns.addView(picker, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTextColor(labelTextColor);
            columns.addView(text);
        }
        return picker;
    }

    /** Limits the month and day columns to the date range and the month's length, keeping the selection where it fits. */
    private void updateMonthAndDay() {
        clampDate();
        int minMonth = selectedYear == startYear ? startMonth : 1;
        int maxMonth = selectedYear == endYear ? endMonth : 12;
        setRange(monthPicker, minMonth, maxMonth, selectedMonth, true);
        if (dayPicker != null) {
            int minDay = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
            int maxDay = Math.min(daysInMonth(selectedYear, selectedMonth),
                    selectedYear == endYear && selectedMonth == endMonth ? endDay : 31);
            setRange(dayPicker, minDay, maxDay, selectedDay, true);
        }
    }

    private void clampDate() {
        selectedYear = Math.max(startYear, Math.min(endYear, selectedYear));
        selectedMonth = Math.max(selectedYear == startYear ? startMonth : 1,
                Math.min(selectedYear == endYear ? endMonth : 12, selectedMonth));
        int maxDay = Math.min(daysInMonth(selectedYear, selectedMonth),
                selectedYear == endYear && selectedMonth == endMonth ? endDay : 31);
        selectedDay = Math.max(selectedYear == startYear && selectedMonth == startMonth ? startDay : 1,
                Math.min(maxDay, selectedDay));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value, boolean padded) {
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = padded ? pad(min + i) : String.valueOf(min + i);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        picker.setValue(value);
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
