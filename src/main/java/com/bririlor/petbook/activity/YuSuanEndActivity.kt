/*
 * Shows a month's budget report. init reads the month extra, labels the header, attaches
 * ItemAdapter and calls getData, which requests budgetPage(month) through NetUtil. On success
 * updateView fills the totals and hands the category list to the adapter. Row taps go to openItem,
 * which starts the editor with the budget id and month and then finishes this screen; the detail
 * link goes to openDetail. Failed requests only show a toast.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.BudgetItem
import com.bririlor.petbook.entity.BudgetPage
import kotlinx.android.synthetic.main.activity_yusuan_end.*

/**
 * The budget report of one month (extra MONTH, "Y-M"): the month's totals and one row per
 * category budget. A row opens that budget for editing; its "明细" link opens the detail page.
 */
class YuSuanEndActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the month string this screen reports on.
         */
        const val MONTH = "MONTH"
    }

    override fun getPaddingView(): View? {
        // The title bar is the view pushed below the status bar.
        return findViewById<View>(R.id.flTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_yusuan_end
    }

    // Empty until init reads the extra. It is sent as-is to the request and to the editor.
    var month: String = ""
    // Created with the activity, so it already exists when init attaches it to the list.
    private val adapter = ItemAdapter()

    override fun init() {
        ivBack.setOnClickListener {
            finish()
        }
        setStatusBarColor(true)
        tvTitle.text = "预算"

        // A missing extra becomes an empty string, which the header below shows as the plain
        // label.
        month = intent.getStringExtra(MONTH) ?: ""
        // "2024-5" is shown as "2024年5月".
        val parts = month.split("-")
        // Any other shape has not exactly two parts and gets the plain "总预算". For example, ""
        // gives one part and "2024-05-01" gives three.
        tvMonth.text = if (parts.size == 2) "${parts[0]}年${parts[1]}月总预算" else "总预算"

        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = adapter
        getData()
    }

    fun getData() {
        // The reply arrives in exactly one of the listener's callbacks.
        NetUtil.getInstance().getResult(
            this@YuSuanEndActivity,
            Api.getInstance().create(ApiService::class.java).budgetPage(month),
            object : OnResultListener<BudgetPage>() {
                override fun onSuccess(result: BudgetPage?, code: Int, msg: String?) {
                    updateView(result)
                }

                override fun onFail(result: BudgetPage?, code: Int, msg: String?) {
                    // Shows the message that came with the failed reply.
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    // Shows a fixed network-error text; the error string is not shown.
                    ViewUtil.toast("网络异常")
                }
            })
    }

    fun updateView(page: BudgetPage?) {
        // A null page or null field shows "0" instead of leaving the previous text.
        tvBudget.text = page?.budget ?: "0"
        tvExpense.text = page?.expense ?: "0"
        tvSurplus.text = page?.surplus ?: "0"
        tvDays.text = page?.days_remaining ?: "0"
        // A null list counts as empty: tvEmpty shows and the adapter gets no rows. A list of 3
        // hides tvEmpty and shows 3 rows.
        val items = page?.list ?: mutableListOf()
        tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        adapter.setData(items)
    }

    // Editing happens in YuSuanExActivity, which opens a fresh report when saved, so this one
    // closes.
    private fun openItem(item: BudgetItem) {
        // A null or non-numeric id, such as "abc", returns here, so nothing opens and this report
        // stays.
        val id = item.id?.toIntOrNull() ?: return
        startActivity(
            Intent(this, YuSuanExActivity::class.java)
                .putExtra(YuSuanExActivity.ID, id)
                .putExtra(YuSuanExActivity.MONTH, month)
        )
        finish()
    }

    private fun openDetail(item: BudgetItem) {
        startActivity(Intent(this, WebActivity::class.java).putExtra(WebActivity.URL, item.detailUrl))
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The whole list is replaced on each setData; notifyDataSetChanged then rebinds every
         * visible row.
         */
        private var items: List<BudgetItem> = emptyList()

        fun setData(items: List<BudgetItem>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_yusuan_end_item, parent, false)
            // A plain holder: each bind looks its views up by id.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val itemView = holder.itemView
            itemView.findViewById<TextView>(R.id.tvItemName).text = item.name ?: ""
            itemView.findViewById<TextView>(R.id.tvItemBudget).text = "预算 ${item.budget ?: "0"}"
            itemView.findViewById<TextView>(R.id.tvItemExpense).text = "已支出 ${item.budget_expense ?: "0"}"
            itemView.findViewById<TextView>(R.id.tvItemRemaining).text = "剩余 ${item.budget_remaining ?: "0"}"
            // Listeners are set on every bind because recycled holders show other items. The
            // detail listener is only replaced when the link is visible.
            itemView.setOnClickListener { openItem(item) }
            val tvDetail = itemView.findViewById<TextView>(R.id.tvItemDetail)
            if (TextUtils.isEmpty(item.detailUrl)) {
                tvDetail.visibility = View.GONE
            } else {
                tvDetail.visibility = View.VISIBLE
                tvDetail.setOnClickListener { openDetail(item) }
            }
        }
    }
}
