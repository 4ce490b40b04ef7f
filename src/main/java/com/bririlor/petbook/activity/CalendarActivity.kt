/*
 * Shows one month of bills as a calendar: each month change, resume or first open requests that
 * month's bills, marks each day by whether it has records, and lists the selected day's records
 * below. Data flows from loadBillData into items, then updateView sets the day marks and fills the
 * day panel, and updateList inflates one row per record. The fields year, month and day hold the
 * selection; the month-change and select listeners share isChangeMonth so a month switch does not
 * redraw from cleared data. An empty layout is shown by adding a second child to the list's
 * FrameLayout parent and removed again by showSuccess.
 */
package com.bririlor.petbook.activity

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.entity.NetReponse
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.Bill
import com.bririlor.petbook.entity.BillsEntity
import com.bririlor.petbook.entity.Record
import com.bririlor.petbook.widget.DatePickerView
import com.bririlor.petbook.widget.SlideLayout
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import java.util.HashMap

/**
 * 日历界面
 */
class CalendarActivity: BaseActivity() {
    /**
     * year, month and day hold the selected date; they build the year-month request key and the
     * date passed to the add screen, and day indexes the loaded list in updateView.
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 1
    /**
     * Set by the month-change listener and cleared by the next selection callback, which then
     * skips updateView because the new month's data is still loading.
     */
    var isChangeMonth: Boolean = false
    /**
     * Bills of the loaded month in server order; updateView reverses them so list position plus
     * one equals the day number.
     */
    var items: List<Bill>? = null
    /**
     * Child 0 is the record list; child 1, when present, is the empty layout.
     */
    var parent: FrameLayout? = null
    /**
     * Kept so the next loadBillData call can dispose the observer of the pending request.
     */
    var observable: Observable<NetReponse<BillsEntity>>? = null
    var observer: DisposableObserver<NetReponse<BillsEntity>>? = null

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calendar
    }

    override fun init() {
        setStatusBarColor(true)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Looked up once; showSuccess and showEmptyView count its children to tell whether the
        // empty layout is present.
        parent = findViewById<LinearLayout>(R.id.llContent).parent as FrameLayout
        year = findViewById<CalendarView>(R.id.calendarView).curYear
        month = findViewById<CalendarView>(R.id.calendarView).curMonth
        day = findViewById<CalendarView>(R.id.calendarView).curDay
        findViewById<TextView>(R.id.tvTitle).text = "${year}年${month}月"
        findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                this@CalendarActivity.year = calendar?.year ?: findViewById<CalendarView>(R.id.calendarView).curYear
                this@CalendarActivity.month = calendar?.month ?: findViewById<CalendarView>(R.id.calendarView).curMonth
                this@CalendarActivity.day = calendar?.day ?: findViewById<CalendarView>(R.id.calendarView).curDay
                // A plain day tap redraws from the already loaded items without a new request.
                if (!isChangeMonth) {
                    updateView(items)
                }
                isChangeMonth = false
            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }
        })
        findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener { year, month ->
            isChangeMonth = true
            // The old month's bills are dropped, so a day picked before the new month loads (or
            // when its load fails) shows none of them.
            items = null
            findViewById<TextView>(R.id.tvTitle).text = "${year}年${month}月"
            loadBillData("$year-$month")
        }
        //点击选择时间
        findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            val dateDialog = DatePickerView(this, year, month)
            dateDialog.setOnSelectListener(object : DatePickerView.OnSelectListener{
                override fun onSelect(year: String, month: String, day: String, hour: String, minute: String) {
                    // Picking today's month keeps today's day number; any other month opens on day
                    // 1. The picker's day, hour and minute are ignored.
                    val day = if(findViewById<CalendarView>(R.id.calendarView).curYear == year.toInt()){
                        if(findViewById<CalendarView>(R.id.calendarView).curMonth == month.toInt()){
                            findViewById<CalendarView>(R.id.calendarView).curDay
                        }else{
                            1
                        }
                    }else{
                        1
                    }
                    // If this changes the month, the month-change listener above clears items and
                    // requests the new month.
                    findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(year.toInt(), month.toInt(), day, true)
                }
            })
            dateDialog.show()
        }
        //点击回到今天
        findViewById<TextView>(R.id.tvToday).setOnClickListener {
            findViewById<CalendarView>(R.id.calendarView).scrollToCurrent(true)
        }
        //点击添加账单
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            // Month and day are not zero-padded, so month 5 and day 7 give year-5-7.
            val intent = BillEditActivity.makeIntent(it.context, "$year-$month-$day")
            startActivity(intent)
        }
        loadBillData("$year-$month")
    }

    override fun onResume() {
        super.onResume()
        // Reloads the selected month so bills added or edited in BillEditActivity appear on
        // return.
        loadBillData("$year-$month")
    }

    /**
     * 获取账单
     */
    fun loadBillData(date: String){
        // The previous request is cancelled, so an older response cannot arrive and overwrite items.
        observer?.dispose()
        observable = Api.getInstance().create(ApiService::class.java).getCalendarBills(date)
        // The cast lets the field hold the listener as the observer type that getResult and
        // dispose work with.
        observer = object: OnResultListener<BillsEntity>(){
            override fun onSuccess(result: BillsEntity?, code: Int, msg: String?) {
                // A null result shows the empty layout but leaves items and the scheme marks from
                // the last successful load of this month; a month change has already cleared items.
                if(result != null){
                    items = result.list
                    updateView(items)
                }else{
                    showEmptyView()
                }
            }

            override fun onFail(result: BillsEntity?, code: Int, msg: String?) {
                // Failures only toast the message; items and the shown panel stay as they were.
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        } as DisposableObserver<NetReponse<BillsEntity>>
        NetUtil.getInstance().getResult(this, observable, observer)
    }

    /**
     * 更新view
     */
    fun updateView(data: List<Bill>?){
        // With no bills neither the day marks nor the detail texts are updated.
        if(data == null || data.isEmpty()) {
            showEmptyView()
            return
        }
        // After reversal element 0 is day 1, so for a 30-element list the last server element
        // becomes day 1 and the first becomes day 30.
        val newData = data.reversed()
        val map: MutableMap<String, Calendar> = HashMap()
        for((index, bill) in newData.withIndex()){
            val day = index+1
            val calendar = Calendar()
            calendar.year = year
            calendar.month = month
            calendar.day = day
            // Scheme "1" marks a day that has records and "0" one that has none; setSchemeDate
            // replaces all marks of the view.
            calendar.scheme = if(bill.records.isNullOrEmpty()) "0" else "1"
            // The calendar's own string form is the key, so each of the days gets one entry.
            map[calendar.toString()] = calendar
        }
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(map)
        try{
            // A selected day past the list's end throws here; the catch only logs it and the panel
            // keeps its previous texts and rows.
            val item = newData[this.day-1]
            val records = item.records
            findViewById<TextView>(R.id.tvDate).text = item.day
            findViewById<TextView>(R.id.tvSr).text = item.revenue
            findViewById<TextView>(R.id.tvZc).text = item.expense
            // Old rows are removed before either branch, so an empty day leaves no rows from the
            // previously selected day.
            findViewById<LinearLayout>(R.id.llContent).removeAllViews()
            if(records.isNullOrEmpty()){
                showEmptyView()
            }else{
                showSuccess()
                updateList(records)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 记录
     */
    fun updateList(data: List<Record>){
        for(record in data){
            // Inflated without attaching so the row gets llContent's layout params; addView at the
            // end attaches it.
            val view = LayoutInflater.from(this).inflate(R.layout.view_bill_item, findViewById(R.id.llContent), false)
            val slideLayout = view.findViewById<SlideLayout>(R.id.sl)
            // Swiping is turned off, so rows here only open the bill on tap.
            slideLayout.setEnable(false)
            val flItem = view.findViewById<FrameLayout>(R.id.flItem)
            // The record is stored on the view so the click handler reads the row's own record.
            flItem.tag = record
            // The note is HTML-encoded and shown grey after the category name and a space; the
            // name is left out when the category or its name is null.
            view.findViewById<TextView>(R.id.tvName).text = Html.fromHtml("${if(record.category != null && record.category?.name != null) record.category?.name+" " else ""}<font color='#ADADAD'>${TextUtils.htmlEncode(record.note ?: "")}</font>")
            view.findViewById<TextView>(R.id.tvValue).text = record.mathematical_amount
            ImageLoader.load(record.category?.image_x2, view.findViewById(R.id.ivIcon))
            view.findViewById<FrameLayout>(R.id.flItem).setOnClickListener {
                val data = it.tag
                if(data is Record){
                    // Editing an existing bill passes its id as an Int, while the add button
                    // passes a date string.
                    val intent = BillEditActivity.makeIntent(it.context, data.id.toInt())
                    startActivity(intent)
                }
            }
            findViewById<LinearLayout>(R.id.llContent).addView(view)
        }
    }

    /**
     * 展示列表
     */
    fun showSuccess(){
        // Removes only the empty layout at index 1, leaving the list at index 0.
        if(parent != null && parent!!.childCount > 1){
            parent?.removeView(parent?.getChildAt(1))
        }
    }

    /**
     * 展示空布局
     */
    fun showEmptyView(){
        // Adds only when the list is the sole child, so repeated calls never stack empty layouts;
        // being added last, it draws over the list.
        if(parent != null && parent?.childCount == 1){
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.view_empty, parent, false)
            val tvContent = view.findViewById<TextView>(com.bririlor.core.R.id.tvContent)
            tvContent.text = resources.getString(R.string.bill_empty)
            view.findViewById<ImageView>(com.bririlor.core.R.id.ivTop).setImageResource(R.drawable.ic_empty_bill)
            parent?.addView(view)
        }
    }
}
