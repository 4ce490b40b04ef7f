/*
 * Wraps a wheel-style date or date-time picker dialog from the cn.qqtheme picker library, styled
 * with theme colors, shown from the bottom and topped by a custom cancel/confirm bar. Each
 * constructor forwards to setPicker, which builds and configures the dialog once; show then
 * displays it. The confirm button reads the listener when it is tapped, so setOnSelectListener can
 * be called before or after show.
 */
package com.bririlor.petbook.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.DateTimePicker

import com.bririlor.core.utils.AndroidUtil
import com.bririlor.petbook.R

class DatePickerView {

    /**
     * Set once by setPicker during construction; it holds either a DatePicker or a DateTimePicker,
     * and both are stored here through the DateTimePicker type.
     */
    private var datePicker: DateTimePicker? = null
    /**
     * Null until setOnSelectListener is called; if it is still null, confirm only dismisses the
     * dialog.
     */
    private var listener: OnSelectListener? = null

    interface OnSelectListener {
        /**
         * Values come as strings from the picker; any value the picker returns as null is passed
         * as "".
         */
        fun onSelect(year: String, month: String, day: String, hour: String, minute: String)
    }

    /**
     * Passes -1 for hour and minute, so setPicker builds a plain DatePicker.
     */
    constructor(activity: Activity, currentYear: Int, currentMonth: Int) {
        setPicker(activity, YEAR_MONTH, currentYear, currentMonth, 6, -1, -1)
    }

    constructor(activity: Activity, currentYear: Int, currentMonth: Int, currentDay: Int) {
        setPicker(activity, YEAR_MONTH_DAY, currentYear, currentMonth, currentDay, -1, -1)
    }

    /**
     * With real hour and minute values, this is the constructor that yields a DateTimePicker.
     */
    constructor(activity: Activity, currentYear: Int, currentMonth: Int, currentDay: Int, currentHour: Int, currentMinute: Int) {
        setPicker(activity, YEAR_MONTH_DAY, currentYear, currentMonth, currentDay, currentHour, currentMinute)
    }

    private fun setPicker(activity: Activity, type: Int, currentYear: Int, currentMonth: Int, currentDay: Int, currentHour: Int, currentMinute: Int) {

        // A -1 in either hour or minute selects the date-only picker; for example, the
        // four-argument constructor passes -1, -1 and gets DatePicker(activity, YEAR_MONTH_DAY).
        datePicker = if (currentHour == -1 || currentMinute == -1)
            DatePicker(activity, type)
        else
            DateTimePicker(activity, type, 3)

        datePicker?.setCanceledOnTouchOutside(true)    //可以对话框之外的地方取消
        datePicker?.setLineSpaceMultiplier(3f)         //设置两线间的间隔
        datePicker?.setTextSize(16)                    //滚轮控件文字大小
        datePicker?.setDividerColor(activity.resources.getColor(R.color.theme_color))        //设置分割线的颜色
        datePicker?.setLabelTextColor(activity.getResources().getColor(R.color.text_2_color))//设置标签文字的颜色
        datePicker?.setTextColor(activity.resources.getColor(R.color.text_2_color))          //设置选项文字的颜色
        datePicker?.setContentPadding(16, 16)
        datePicker?.setUseWeight(true)                 //每个item的宽度自动调整
        datePicker?.setAnimationStyle(R.style.BottomDialogAnimStyle)
        datePicker?.setGravity(Gravity.BOTTOM)         //显示在底部
        datePicker?.setTopLineHeight(0)
        // Years from 1900 through 2099 can be selected.
        datePicker?.setDateRangeEnd(2099, 12, 31)
        datePicker?.setDateRangeStart(1900, 1, 1)      //设置日期范围
        // The call matches the type; the two-argument overloads go through a cast to DatePicker,
        // so they are skipped when the picker is a DateTimePicker.
        if (type == YEAR_MONTH_DAY) {
            datePicker?.setSelectedItem(currentYear, currentMonth, currentDay, currentHour, currentMinute)
        } else if (type == YEAR_MONTH) {
            (datePicker as? DatePicker)?.setSelectedItem(currentYear, currentMonth)
        } else if (type == MONTH_DAY) {
            (datePicker as? DatePicker)?.setSelectedItem(currentMonth, currentDay)
        }
        // Blank labels for all five wheels.
        datePicker?.setLabel("", "", "", "", "")
        datePicker?.setResetWhileWheel(false)
        //设置自定义取消、确定栏
        val view = View.inflate(activity, R.layout.view_picker_title, null)
        // Full width and 45dp high, converted to pixels for the layout params.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dp2px(45f))
        view.findViewById<TextView>(R.id.tvCancel).text = "取消"
        view.findViewById<TextView>(R.id.tvEnter).text = "确定"
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { datePicker?.dismiss() }
        // The selection is reported before the dialog is dismissed, so the values are read while
        // the picker is still showing.
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            listener?.onSelect(datePicker?.selectedYear ?: "", datePicker?.selectedMonth ?: "",
                    datePicker?.selectedDay ?: "", datePicker?.selectedHour ?: "",datePicker?.selectedMinute ?: "")
            datePicker?.dismiss()
        }
        datePicker?.setHeaderView(view)
    }

    fun show() {
        datePicker?.show()
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    companion object {

        val YEAR_MONTH_DAY = 0
        val YEAR_MONTH = 1
        val MONTH_DAY = 2
    }
}
