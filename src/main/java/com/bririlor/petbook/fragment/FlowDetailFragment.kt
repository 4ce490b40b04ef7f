/*
 * Shows one month's expense or revenue breakdown as a pie chart plus a category list and a tags
 * list, built from a single NewFlowEntity fetched for the current type and dateStr. init reads the
 * current year-month, wires the date label, the level toggle and the pie callback, then creates
 * both lists. The date picker, the pie callback, onResume and onHiddenChanged all request data
 * again. The level toggle redraws from the cached localResult without a request. Every fetch
 * dereferences dateStr with !!, so init must set it before onResume asks for data.
 */
package com.bririlor.petbook.fragment

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.bririlor.core.base.BaseFragment
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.DateUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.flows.FlowDetailAdapter
import com.bririlor.petbook.flows.IItemClickListener
import com.bririlor.petbook.flows.TypeDetailActivity
import com.bririlor.petbook.flows.bean.NewFlowEntity
import com.bririlor.petbook.flows.bean.RecordsEntity
import com.bririlor.petbook.widget.DatePickerView
import com.bririlor.petbook.widget.NewPieView
import kotlinx.android.synthetic.main.fragment_flow_detail.*

class FlowDetailFragment : BaseFragment() {

    // Year-month key sent to the API and to TypeDetailActivity; set in init and rebuilt from the
    // picker's raw strings.
    var dateStr: String? = null

    private var flowAdapter: FlowDetailAdapter? = null

    // Last response delivered to onSuccess, null included, so the level toggle can redraw without
    // a request.
    private var localResult: NewFlowEntity? = null

    // Fills rvMyTags inside llTags; flowAdapter fills rvAllTypes.
    private var tagsAdapter: FlowDetailAdapter? = null

    // Year and month last given to updateDate; they seed the date picker, and these initial values
    // last only until init calls updateDate.
    var year = 2019
    var month = 1

    // Holds only "expense" or "revenue"; the pie callback flips it and every fetch and detail
    // intent sends it.
    var type = "expense"

    companion object {
        /**
         * tvType shows one of these labels; trimmed text equal to FLAG_TYPE1 selects
         * records.parent, any other text selects records.child.
         */
        const val FLAG_TYPE1 = "一级分类"
        const val FLAG_TYPE2 = "二级分类"
        fun newInstance(): FlowDetailFragment {
            return FlowDetailFragment()
        }
    }

    override fun init() {
        dateStr = DateUtil.getNowYearMonthFormat()
        // A value such as "2019-3" splits into ["2019", "3"] and gives updateDate(2019, 3);
        // without a dash, tvDate and year/month stay unchanged.
        if (dateStr?.contains("-") == true) {
            val ymStr = dateStr!!.split("-")
            val year = ymStr[0].toInt()
            val month = ymStr[1].toInt()
            updateDate(year, month)
        }
        tvDate.setOnClickListener {
            // The picker opens at the month shown, because updateDate keeps year and month in step
            // with tvDate.
            val picker = DatePickerView(this.activity!!, year, month)
            picker.setOnSelectListener(object : DatePickerView.OnSelectListener {
                override fun onSelect(year: String, month: String, day: String, hour: String, minute: String) {
                    // Non-numeric picker values fall back to fixed numbers for the label only,
                    // while dateStr is still built from the raw strings.
                    val selectedYear = year.toIntOrNull() ?: 2000
                    val selectedMonth = month.toIntOrNull() ?: 6
                    updateDate(selectedYear, selectedMonth)
                    dateStr = "$year-$month"
                    getFlowDetails(type, dateStr!!)
                }
            })
            picker.show()
        }
        tvType.setOnClickListener {
            val content = tvType.text.toString().trim()
            if (TextUtils.equals(FLAG_TYPE1, content)) {
                tvType.text = FLAG_TYPE2
            } else {
                tvType.text = FLAG_TYPE1
            }
            // Before the first response arrives, only the label changes.
            if (localResult != null) {
                updatePieView(localResult!!)
                updateList(localResult!!)
            }
        }
        // Switching the pie chart toggles between expense and revenue and reloads the data
        pieView.setCallback(object : NewPieView.IChangeCallback{
            override fun change() {
                // Any value other than "expense" becomes "expense", so type cannot leave the two
                // known values.
                type = if (TextUtils.equals(type, "expense")) {
                    "revenue"
                } else {
                    "expense"
                }
                getFlowDetails(type, dateStr!!)
            }
        })
        initRecyclerView()
    }

    private fun initRecyclerView(){
        // Vertical scrolling is turned off, so the list never scrolls by itself.
        val layoutManager = object : LinearLayoutManager(this.activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvAllTypes.layoutManager = layoutManager
        flowAdapter = FlowDetailAdapter(this.activity!!)
        rvAllTypes.adapter = flowAdapter

        val tagsLayoutManager = object : LinearLayoutManager(this.activity!!) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        tagsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvMyTags.layoutManager = tagsLayoutManager
        tagsAdapter = FlowDetailAdapter(this.activity!!)
        rvMyTags.adapter = tagsAdapter

        flowAdapter?.setCallback(object : IItemClickListener {
            override fun onItemClick(entity: RecordsEntity) {
                // Items with an empty id open nothing, and the id must be numeric text because it
                // goes through toInt.
                if (!TextUtils.isEmpty(entity.id)) {
                    startActivity(
                        TypeDetailActivity.makeIntent(
                            this@FlowDetailFragment.activity!!,
                            entity.name,
                            this@FlowDetailFragment.type,
                            this@FlowDetailFragment.dateStr!!,
                            entity.id!!.toInt()
                        )
                    )
                }
            }
        })
        tagsAdapter?.setCallback(object : IItemClickListener {
            override fun onItemClick(entity: RecordsEntity) {
                if (!TextUtils.isEmpty(entity.id)) {
                    // Same as the category click, but the extra true marks the entry as a tag for
                    // TypeDetailActivity.
                    startActivity(
                        TypeDetailActivity.makeIntent(
                            this@FlowDetailFragment.activity!!,
                            entity.name,
                            this@FlowDetailFragment.type,
                            this@FlowDetailFragment.dateStr!!,
                            entity.id!!.toInt(),
                            true
                        )
                    )
                }
            }
        })
    }

    // month is the year-month string; the request always names "new-pie-chart", and llContent is
    // handed to the listener.
    internal fun getFlowDetails(type: String, month: String) {
        NetUtil.getInstance()
            .getResult(
                this,
                Api.getInstance().create(ApiService::class.java).getNewFlowDetail("new-pie-chart", type, month),
                object : OnResultListener<NewFlowEntity>(llContent) {
                    override fun onSuccess(result: NewFlowEntity?, code: Int, msg: String?) {
                        // This is cached even when null, so a later level toggle draws nothing
                        // after an empty reply.
                        localResult = result
                        if (result != null) {
                            val content = tvType.text.toString().trim()
                            val list = if (TextUtils.equals(content, FLAG_TYPE1)) {
                                result.records?.parent
                            } else {
                                result.records?.child
                            }
                            // The empty view and the 600 top padding appear only when the selected
                            // level and the tags are both empty; with tags present, the padding is
                            // reset to 0.
                            if (list.isNullOrEmpty()) {
                                if (result.tags == null || result.tags!!.isEmpty()) {
                                    llContent.setPadding(0, 600, 0, 0)
                                    showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                                } else {
                                    llContent.setPadding(0, 0, 0, 0)
                                }
                            } else {
                                llContent.setPadding(0, 0, 0, 0)
                            }
                            // The chart and lists are still refreshed when the empty view shows,
                            // so old data is replaced.
                            updatePieView(result)
                            updateList(result)
                        } else {
                            ViewUtil.toast("无数据下发")
                            llContent.setPadding(0, 600, 0, 0)
                            showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.bill_empty))
                        }
                    }

                    override fun onFail(result: NewFlowEntity?, code: Int, msg: String?) {
                        // Failures only show a toast; localResult and the views keep their
                        // previous contents.
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast( "网络出错")
                    }
                })
    }

    private fun updatePieView(result: NewFlowEntity) {
        val content = tvType.text.toString().trim()
        val isParent = TextUtils.equals(content, FLAG_TYPE1)
        // isParent makes the chart follow the same level as the list.
        pieView.updatePieDate(result.type, result.summary, result.chart, isParent)
    }

    private fun updateList(result: NewFlowEntity) {
        val content = tvType.text.toString().trim()
        val isParent = TextUtils.equals(content, FLAG_TYPE1)
        if (isParent) {
            tvListType.text = "一级分类"
            if (result.records?.parent.isNullOrEmpty()) {
                // An empty list is set so rows from an earlier month or level don't stay.
                flowAdapter?.setData(emptyList())
            } else {
                flowAdapter?.setData(result.records!!.parent!!)
            }
        } else {
            tvListType.text = "二级分类"
            if (result.records?.child.isNullOrEmpty()) {
                flowAdapter?.setData(emptyList())
            } else {
                flowAdapter?.setData(result.records!!.child!!)
            }
        }
        // When tags are missing, the section is hidden but tagsAdapter keeps its old rows until
        // the next non-empty tags arrive.
        if (result.tags == null || result.tags!!.isEmpty()) {
            vLine.visibility = View.GONE
            llTags.visibility = View.GONE
        } else {
            vLine.visibility = View.VISIBLE
            llTags.visibility = View.VISIBLE
            tagsAdapter?.setData(result.tags!!)
        }
    }

    // Changes only the label and the picker seed; it neither fetches nor touches dateStr.
    internal fun updateDate(year: Int, month: Int) {
        this.year = year
        this.month = month
        tvDate.text = "$year-$month"
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment through show/hide doesn't call onResume, so it is called here to
        // fetch again on becoming visible.
        if (!hidden) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume fetches again for the current type and dateStr.
        getFlowDetails(type, dateStr!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_flow_detail
    }

    override fun getPaddingView(): View? {
        return null
    }
}
