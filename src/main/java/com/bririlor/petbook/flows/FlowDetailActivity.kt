/*
 * Shows one month's income or expense breakdown: it reads a "year-month" string from the launching
 * intent, requests pie-chart data for the current type and month, and fills a pie view and two
 * non-scrolling lists, one of records and one of tags. The date picker and the income/expense
 * radio group both rewrite the shared fields year, month, type and dateStr, then fetch again.
 * Every fetch sends the current type and dateStr. Clicking a row opens TypeDetailActivity with the
 * row's name, the type, dateStr and the parsed id; tag rows also pass true.
 */
package com.bririlor.petbook.flows

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.flows.bean.FlowEntity
import com.bririlor.petbook.flows.bean.RecordsEntity
import com.bririlor.petbook.widget.DatePickerView
import com.bririlor.petbook.widget.PieView

class FlowDetailActivity : BaseActivity() {
    private var tagsAdapter: FlowDetailAdapter? = null
    private var flowAdapter: FlowDetailAdapter? = null
    private var tagsDatas: MutableList<RecordsEntity>? = null
    private var flowDatas: MutableList<RecordsEntity>? = null
    /**
     * Initial values for year and month; they are the label's fallback when parsing the intent
     * date fails, and the picker opens on them.
     */
    var year = 2019
    var month = 1
    /**
     * Either "expense" or "revenue"; it is sent as the API type and passed on to
     * TypeDetailActivity.
     */
    var type = "expense"
    /**
     * Month key in "year-month" form, sent as the month argument of every fetch; later code uses
     * it with !! because init finishes early when it is null or empty.
     */
    var dateStr: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_flow_detail
    }

    override fun getPaddingView(): View? {
        return findViewById<View>(R.id.paddingView)!!
    }


    override fun init() {
        setStatusBarColor(true)
        dateStr = intent.getStringExtra(TAG_DATE)
        Log.d("Tolvan", "dateStr : $dateStr")
        if (dateStr.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tvTitle).text = "收支明细"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // For example, "2019-7" gives updateDate(2019, 7); a non-numeric part makes toInt throw,
        // and the label then shows the current year and month fields.
        if (dateStr != null && dateStr!!.contains("-")) {
            try {
                updateDate(dateStr!!.split("-")[0].toInt(), dateStr!!.split("-")[1].toInt())
            } catch (e: Exception) {
                updateDate(year, month)
            }
        }

        // This runs before the group listener is attached, so checking it does not start a fetch;
        // the single initial fetch is the call at the end of init.
        findViewById<RadioButton>(R.id.rbPay).isChecked = true
        findViewById<TextView>(R.id.tvDate).setOnClickListener {
            //选择日期时间
            val pop = DatePickerView(
                this,
                year, month
            )

            pop.setOnSelectListener(object : DatePickerView.OnSelectListener {
                override fun onSelect(
                    year: String,
                    month: String,
                    day: String,
                    hour: String,
                    minute: String
                ) {
                    // Non-numeric picker values fall back to 2000 and 6 for the label only;
                    // dateStr keeps the raw strings, so "2020" and "03" give the label 2020年3月 and
                    // dateStr "2020-03".
                    updateDate(year.toIntOrNull() ?: 2000, month.toIntOrNull() ?: 6)
                    dateStr = "$year-$month"
                    getFlowDetails(type, dateStr!!)
                }
            })
            pop.show()
        }
        findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { group, checkedId ->
            type = when (group.checkedRadioButtonId) {
                R.id.rbIncome -> "revenue"
                else -> "expense"
            }
            getFlowDetails(type, dateStr!!)
        }

        // The adapters must exist before the first fetch, because setupView hands its lists to
        // them.
        initRecyclerView()
        getFlowDetails(type, dateStr!!)
    }

    private fun initRecyclerView() {
        // Vertical scrolling is switched off, so these lists never scroll vertically on their own.
        val layoutManagerAll = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManagerAll.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvAllTypes).layoutManager = layoutManagerAll
        flowAdapter = FlowDetailAdapter(this)
        findViewById<RecyclerView>(R.id.rvAllTypes).adapter = flowAdapter

        val layoutManagerTag = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManagerTag.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvMyTags).layoutManager = layoutManagerTag
        tagsAdapter = FlowDetailAdapter(this)
        findViewById<RecyclerView>(R.id.rvMyTags).adapter = tagsAdapter
        flowAdapter?.setCallback(object : IItemClickListener {
            override fun onItemClick(entity: RecordsEntity) {
                // Rows without an id do nothing; a present id must be numeric text, or toInt
                // throws.
                if (!TextUtils.isEmpty(entity.id)) {
                    startActivity(TypeDetailActivity.makeIntent(this@FlowDetailActivity, entity.name, type, dateStr!!, entity.id!!.toInt()))
                }
            }
        })
        tagsAdapter?.setCallback(object : IItemClickListener {
            override fun onItemClick(entity: RecordsEntity) {
                if (!TextUtils.isEmpty(entity.id)) {
                    startActivity(TypeDetailActivity.makeIntent(this@FlowDetailActivity, entity.name, type, dateStr!!, entity.id!!.toInt(), true))
                }
            }
        })
    }

    /**
     * The month parameter is the "year-month" string. If the result is null, or both its lists are
     * null or empty, the content gets 600 px top padding and the empty view. An empty but non-null
     * result still goes through setupView, so the pie updates and both lists are hidden.
     */
    fun getFlowDetails(type: String, month: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getFlowDetail("pie-chart", type, month)
            , object : OnResultListener<FlowEntity>(findViewById(R.id.llContent)) {
                override fun onSuccess(result: FlowEntity?, code: Int, msg: String?) {
                    if (result != null) {
                        if (result.records.isNullOrEmpty() && result.tags.isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.llContent).setPadding(0, 600, 0, 0)
                            showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                        } else {
                            findViewById<LinearLayout>(R.id.llContent).setPadding(0, 0, 0, 0)
                        }
                        setupView(result)
                    } else {
                        ViewUtil.toast("无数据下发")
                        findViewById<LinearLayout>(R.id.llContent).setPadding(0, 600, 0, 0)
                        showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                    }
                }

                // On failure or a network error only a toast appears; the views keep their
                // previous data.
                override fun onFail(result: FlowEntity?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络出错")
                }

            })
    }

    /**
     * The pie is always updated. Each list is shown and refilled only when it is non-empty; for
     * tags, the divider vLine and the llTags container are toggled together.
     */
    private fun setupView(result: FlowEntity) {
        findViewById<PieView>(R.id.pieView).updatePieDate(result.type, result.summary, result.chart)
        when {
            !result.records.isNullOrEmpty() -> {
                findViewById<RecyclerView>(R.id.rvAllTypes).visibility = View.VISIBLE
                flowAdapter?.setData(result.records!!)
            }
            else -> findViewById<RecyclerView>(R.id.rvAllTypes).visibility = View.GONE
        }
        when {
            !result.tags.isNullOrEmpty() -> {
                findViewById<View>(R.id.vLine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llTags).visibility = View.VISIBLE
                tagsAdapter?.setData(result.tags!!)
            }
            else -> {
                findViewById<View>(R.id.vLine).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llTags).visibility = View.GONE
            }
        }
    }

    /**
     * Only the fields and the label change here; callers start the fetch themselves.
     */
    fun updateDate(year: Int, month: Int) {
        this.year = year
        this.month = month
        findViewById<TextView>(R.id.tvDate).text = "${year}年${month}月"
    }

    companion object {
        const val TAG_DATE = "date"
        /**
         * The date should be in "year-month" form, such as "2019-7"; a missing or empty date makes
         * the activity finish at once.
         */
        fun makeIntent(context: Context, date: String): Intent {
            val intent = Intent(context, FlowDetailActivity::class.java)
            intent.putExtra(TAG_DATE, date)
            return intent
        }
    }

}
