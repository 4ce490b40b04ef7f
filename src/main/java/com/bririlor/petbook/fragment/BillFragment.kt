/*
 * Shows one month of bills: the expense and income totals, the budget status and a list that mixes
 * bill entries with their records, all loaded from the server. init wires the views and click
 * handlers. onResume, a date pick, a deletion and reload each call loadBillData with a
 * "year-month" string. A successful response goes to updateView, which sets year and month through
 * updateDate, then the totals, the budget label and the list. The year, month and budget fields
 * are kept from the last update, and the click handlers read them to build requests and intents.
 */
package com.bririlor.petbook.fragment

import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.core.base.BaseFragment
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.BillEditActivity
import com.bririlor.petbook.activity.CalendarActivity
import com.bririlor.petbook.activity.WebViewActivity
import com.bririlor.petbook.activity.YuSuanEndActivity
import com.bririlor.petbook.activity.YuSuanGuideActivity
import com.bririlor.petbook.adapter.BillAdapter
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.entity.BillsEntity
import com.bririlor.petbook.entity.Record
import com.bririlor.petbook.flows.FlowDetailActivity
import com.bririlor.petbook.widget.DatePickerView

class BillFragment: BaseFragment() {

    /**
     * The adapter receives the items list that updateView builds, and init gives it the delete and
     * detail listeners.
     */
    private val billAdapter = BillAdapter()
    private val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) }
    override fun getLayoutId(): Int = R.layout.fragment_bill
    /**
     * Throws if the fragment has no view yet or the layout lacks paddingView.
     */
    override fun getPaddingView(): View? = view!!.findViewById<LinearLayout>(R.id.paddingView)!!

    /**
     * Set only through updateDate. The request string puts them in as they are, with no zero
     * padding, so year 2024 and month 3 give "2024-3".
     */
    var year = 0
    var month = 0
    /**
     * A value of 0f means no budget is set. showYuSuanDialog uses it to choose between the guide
     * screen and the end screen.
     */
    var budget = 0f
    var expense: Float = 0f
    /**
     * Holds the ratio text exactly as the server sent it, before updateView strips any minus sign.
     */
    var ratio: String = ""
    override fun init() {
        // The floating image is shown only when the saved config has both a logo and a URL. If
        // there is no saved config at all, its visibility is left as the layout sets it.
        val appConfigEntity = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
        if (appConfigEntity != null) {
            if (!TextUtils.isEmpty(appConfigEntity.activityLogo) && !TextUtils.isEmpty(appConfigEntity.activityUrl)) {
                view!!.apply {
                    val ivFloat = findViewById<ImageView>(R.id.ivFloat)
                    ivFloat.visibility = View.VISIBLE
                    ImageLoader.load(appConfigEntity.activityLogo, findViewById(R.id.ivFloat))
                    findViewById<ImageView>(R.id.ivFloat).setOnClickListener {
                        startActivity(Intent(it.context, WebViewActivity::class.java).putExtra(WebViewActivity.URL, appConfigEntity.activityUrl))
                    }
                }
            } else {
                view!!.apply {
                    val ivFloat = findViewById<ImageView>(R.id.ivFloat)
                    ivFloat.visibility = View.GONE
                }
            }
        }
        val font = Typeface.createFromAsset(activity?.getAssets(), "fonts/dinpro.ttf")
        view!!.apply {
            findViewById<TextView>(R.id.tvZc).typeface = font
            findViewById<TextView>(R.id.tvSr).typeface = font
            findViewById<TextView>(R.id.tvZcys).typeface = font

            findViewById<RecyclerView>(R.id.rvContent).run {
                layoutManager = linearLayoutManager
                adapter = billAdapter
                itemAnimator = DefaultItemAnimator()
            }

            //选择日期
            findViewById<TextView>(R.id.tvDate).setOnClickListener {
                UMCountUtil.instance()?.onClick("changeMonth", "切换日期")
                // The picker opens at the month currently shown.
                val dateSelectDiaLog = DatePickerView(this@BillFragment.activity!!, year, month)
                dateSelectDiaLog.setOnSelectListener(object : DatePickerView.OnSelectListener {
                    override fun onSelect(year: String, month: String, day: String, hour: String, minute: String) {
                        // If a part is not a number, the label falls back to 2000 or 6, but the
                        // request still uses the raw strings. For example, "2024" and "03" set the
                        // label to 2024年3月 and request "2024-03".
                        val y = year.toIntOrNull() ?: 2000
                        val m = month.toIntOrNull() ?: 6
                        updateDate(y, m)
                        loadBillData("$year-$month")
                    }
                })
                dateSelectDiaLog.show()
            }

            //查看图表
            findViewById<TextView>(R.id.tvDetail).setOnClickListener {
                UMCountUtil.instance()?.onClick("chart", "进入图表页")
                // The chart screen gets the same "year-month" string that the list was loaded
                // with.
                startActivity(FlowDetailActivity.makeIntent(it.context, "$year-$month"))
            }

            //日历
            findViewById<TextView>(R.id.tvCanlendar).setOnClickListener {
                startActivity(Intent(activity, CalendarActivity::class.java))
            }

            //设置预算
            findViewById<TextView>(R.id.tvZcys).setOnClickListener {
                showYuSuanDialog()
            }
            findViewById<TextView>(R.id.tvZcyst).setOnClickListener {
                showYuSuanDialog()
            }
            findViewById<TextView>(R.id.tvZcT).setOnClickListener {
                showYuSuanDialog()
            }
            //删除
            billAdapter.onItemDeleteListener = View.OnClickListener {
                UMCountUtil.instance()?.onClick("deleteShortcut", "快捷删除记账")
                val record = it.tag
                if (record is Record) {
                    // The delete request is posted 200 ms later on paddingView. Only taps whose
                    // view tag is a Record trigger it.
                    findViewById<LinearLayout>(R.id.paddingView).postDelayed({
                        removeAccount(record.id)
                    }, 200)
                }
            }

            //查看详情
            billAdapter.onItemClickListener = View.OnClickListener {
                val record = it.tag
                if (record is Record) {
                    UMCountUtil.instance()?.onClick("viewBillDetail", "查看记账详情_${record.category?.name ?: ""}")
                    startActivity(BillEditActivity.makeIntent(it.context, record.id.toInt()))
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The status bar colour is reset each time the fragment becomes visible again after
            // being hidden.
            setStatusBarColor(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on other screens show up when the user returns.
        loadBillData("$year-$month")
    }

    //设置预算
    fun showYuSuanDialog() {
        UMCountUtil.instance()?.onClick("setBudget", "设置预算")
        if (budget == 0f) {
            // Both screens get the month in the same unpadded "year-month" form.
            startActivity(Intent(activity, YuSuanGuideActivity::class.java).putExtra("MONTH", "$year-$month"))
        } else {
            startActivity(Intent(activity, YuSuanEndActivity::class.java).putExtra("MONTH", "$year-$month"))
        }
    }

    //请求数据列表
    fun loadBillData(date: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getCalendarBills(date), object : OnResultListener<BillsEntity>(view!!.findViewById<RecyclerView>(R.id.rvContent)) {
            override fun onSuccess(res: BillsEntity?, code: Int, msg: String?) {
                res?.let {
                    // The empty view is shown when the list is null or empty, or when no bill in
                    // it has records. In both cases updateView still runs, so the totals, the date
                    // label and the budget status still update.
                    if (res.list == null || res.list!!.isEmpty()) {
                        //空的
                        showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                    } else {
                        // The loop does not stop early. It only records whether any bill has a
                        // non-empty records list.
                        var hasRecords = false
                        for (bill in res.list!!) {
                            if (!bill.records.isNullOrEmpty()) {
                                hasRecords = true
                            }
                        }
                        if (!hasRecords) {
                            showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                        }
                    }
                    updateView(res)
                }?:apply {
                    //空的
                    showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                }
            }

            override fun onFail(res: BillsEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

            // Reload uses the current year and month fields, not the date that was first passed
            // in.
            override fun reload() {
                loadBillData("$year-$month")
            }
        })
    }

    //移除一条记账
    fun removeAccount(id: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).removeAccount(id), object : OnResultListener<Any>() {
            override fun onSuccess(res: Any?, code: Int, msg: String?) {
                // After a deletion succeeds, the current month is fetched again so the totals and
                // list update.
                loadBillData("$year-$month")
            }

            override fun onFail(res: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    //页面更新
    fun updateView(res: BillsEntity) {
        //更新日期
        if (res.month.contains("-")) {
            // The month check above ensures there are at least two parts. For example, "2024-05"
            // gives 2024 and 5.
            val dates = res.month.split("-")
            val year = dates[0].toIntOrNull() ?: 2000
            val month = dates[1].toIntOrNull() ?: 6
            updateDate(year, month)
        }

        //数据
        view!!.apply {
            findViewById<TextView>(R.id.tvZc).text = res.expense
            findViewById<TextView>(R.id.tvSr).text = res.revenue
        }

        budget = res.budget
        // Expense text that is not a number is stored as 0.
        expense = res.expense.toFloatOrNull() ?: 0f
        ratio = res.ratio

        //预算
        view!!.apply {
            val tvZcys = findViewById<TextView>(R.id.tvZcys)
            val tvSy = findViewById<TextView>(R.id.tvSy)
            val tvZcT = findViewById<TextView>(R.id.tvZcT)
            tvZcys.textSize = 20f
            tvZcys.visibility = View.VISIBLE
            if (res.budget == 0f) {
                tvZcys.textSize = 13f
                tvZcys.text = ""
                tvZcys.hint = "请设置"
                tvZcT.visibility = View.GONE
                tvSy.visibility = View.GONE
            } else {
                // A ratio with a minus sign means the budget is overspent. For example, "-12%"
                // splits into "" and "12%", so the view shows 12% under the label 超出.
                if (res.ratio.contains("-")) {
                    res.ratio = res.ratio.split("-")[1]
                    tvZcT.visibility = View.VISIBLE
                    tvZcT.text = "超出"
                    tvSy.visibility = View.GONE
                    tvZcys.text = res.ratio
                } else if (ratio == "0%" || ratio == "0.0%" || ratio == "0.00%") {
                    tvZcys.visibility = View.GONE
                    tvSy.visibility = View.GONE
                    tvZcT.visibility = View.VISIBLE
                    tvZcT.text = "预算已用完"
                } else {
                    tvSy.visibility = View.VISIBLE
                    tvZcT.visibility = View.GONE
                    tvZcys.text = res.ratio
                }
                // The hint is cleared so the "please set" hint from the no-budget case does not
                // stay behind.
                tvZcys.hint = ""
            }
        }

        //列表
        items.clear()
        res.list?.let {
            for (bill in it) {
                if (bill.records != null && bill.records!!.isNotEmpty()) {
                    items.add(bill)
                }
                bill.records?.let { records -> items.addAll(records) }
            }
        }

        billAdapter.setData(items)
    }

    /**
     * The same list object is cleared and refilled on every update, then passed to the adapter.
     */
    private var items: ArrayList<Any?> = arrayListOf()

    fun updateDate(year: Int, month: Int) {
        this.year = year
        this.month = month
        // The label joins the numbers with 年 and 月, so 2024 and 5 give "2024年5月".
        view!!.findViewById<TextView>(R.id.tvDate).text = "$year" + "年" + "$month" + "月"
    }
}
