// Stand-in for AndroidPicker (cn.qqtheme.framework.picker) DatePicker: DateTimePicker without the time columns, written for this app's calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DatePicker extends DateTimePicker {

    public DatePicker(Activity activity, int mode) {
        super(activity, mode, NONE);
    }

    /** Year and month in year-month mode, month and day in month-day mode. */
    public void setSelectedItem(int first, int second) {
        if (dateMode == MONTH_DAY) {
            selectedMonth = first;
            selectedDay = second;
        } else {
            selectedYear = first;
            selectedMonth = second;
        }
    }
}
