/*
 * Shows a screen of bill entries split into two lists, filled by one of two server requests chosen
 * by how the screen was started. The companion factories set a flag extra. init stores the flag
 * and its parameters, and onResume issues the matching request on every resume, so returning from
 * BillEditActivity reloads the lists. One path goes through multiAccount into dealDateFromChat;
 * the other goes through loadBillsHistory into setupView. Both rebuild llMatch and llUnMatch from
 * scratch and hide a section whose list is empty.
 */
package com.bririlor.petbook.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.bean.AccountEntity
import com.bririlor.petbook.chat.bean.AddBillDetailEntity
import com.bririlor.petbook.chat.bean.BillDetailEntity
import com.bririlor.petbook.chat.bean.MultiAccountEntity
import com.bririlor.petbook.widget.AddBillItem
import kotlinx.android.synthetic.main.activity_add_bill.*

class AddBillDetailActivity : BaseActivity() {
    // Chooses the loading path in onResume. If it is null or matches neither flag constant, no
    // request is made and the lists stay empty.
    private var flagType: String? = null

    override fun getPaddingView(): View? =
        findViewById<View>(R.id.paddingView)!!

    private var dateStr: String = ""
    private var typeStr: String = "rematch"
    // Read from the TAG_MULTI_FLAG extra key. makeIntentWithMulti uses that constant both as the
    // flag value and as the key for the group id.
    private var groupId: String? = null

    override fun init() {
        setStatusBarColor(true)
        flagType = intent?.getStringExtra(TAG_FLAG)
        groupId = intent?.getStringExtra(TAG_MULTI_FLAG)
        // These fallbacks match the parameter defaults of loadBillsHistory, so a missing extra
        // sends the same values as a call with no arguments.
        dateStr = intent?.getStringExtra(TAG_DATE) ?: ""
        typeStr = intent?.getStringExtra(TAG_TYPE) ?: "rematch"
        tvTitle.text = "记账详情"
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_bill
    }

    override fun onResume() {
        super.onResume()
        // The chat path also needs a non-empty groupId; without one, nothing loads.
        if(TextUtils.equals(flagType,TAG_MULTI_FLAG) && !groupId.isNullOrEmpty()){
            multiAccount(groupId!!)
        }else if(TextUtils.equals(flagType,TAG_IDENT_FLAG)){
            loadBillsHistory(dateStr,typeStr)
        }
    }

    // When bean is null, the lists from the last successful call are kept and drawn again rather
    // than cleared. The section labels are always reset to fixed text here.
    private fun dealDateFromChat(bean: MultiAccountEntity?) {
        tvPay.text = "支出"
        tvIncome.text = "收入"
        // Clearing first keeps repeated onResume reloads from stacking duplicate rows.
        llMatch.removeAllViews()
        llUnMatch.removeAllViews()
        if(bean != null){
            expenseList = bean.expense
            revenueList = bean.revenue
        }
        if(expenseList.isNullOrEmpty()){
            llIdentify.visibility = View.GONE
        }else{
            llIdentify.visibility = View.VISIBLE
            // Expense rows log an analytics click tagged with the row's subtitle and then open the
            // editor for entity.id. Revenue rows below only open the editor.
            expenseList?.forEach { entity ->
                val addBillItem = AddBillItem(this).apply {
                    setupDataFromChat(entity)
                    setOnClickListener {
                        UMCountUtil.instance()?.onClick("viewBill",
                            "查看单笔记账详情_"+(it as AddBillItem).getSubtitleStr())
                        startActivity(BillEditActivity.makeIntent(it.context,entity.id))
                    }
                }
                llMatch.addView(addBillItem)
            }
        }

        if(revenueList.isNullOrEmpty()){
            llUnidentify.visibility = View.GONE
        }else{
            llUnidentify.visibility = View.VISIBLE
            revenueList?.forEach { entity ->
                val addBillItem = AddBillItem(this).apply {
                    setupDataFromChat(entity)
                    setOnClickListener {
                        startActivity(BillEditActivity.makeIntent(it.context,entity.id))
                    }
                }
                llUnMatch.addView(addBillItem)
            }
        }
    }

    // These are kept in fields so that a later null result in dealDateFromChat can redraw them.
    private var expenseList: List<AccountEntity>? = null
    private var revenueList: List<AccountEntity>? = null
    private fun multiAccount(groupId: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(
            ApiService::class.java).multiAccount(groupId), object : OnResultListener<MultiAccountEntity>() {
            // Failures and errors only show a toast, so whatever rows are on screen stay as they
            // are.
            override fun onFail(result: MultiAccountEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }
            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：$error")
            }

            override fun onSuccess(result: MultiAccountEntity?, code: Int, msg: String?) {
                dealDateFromChat(result)
            }
        })
    }

    // Unlike the chat path, rows built here get no click listener, so they do not open the editor.
    private fun setupView(matchList: List<BillDetailEntity>?, unmatchedList: List<BillDetailEntity>?) {
        llMatch.removeAllViews()
        llUnMatch.removeAllViews()
        // The isNullOrEmpty check smart-casts the list to non-null, which lets forEach run without
        // a null check.
        if(matchList.isNullOrEmpty()){
            llIdentify.visibility = View.GONE
        }else{
            llIdentify.visibility = View.VISIBLE
            matchList.forEach {
                val addBillItem = AddBillItem(this).apply {
                    setupDate(it)
                }
                llMatch.addView(addBillItem)
            }
        }
        if(unmatchedList.isNullOrEmpty()){
            llUnidentify.visibility = View.GONE
        }else{
            llUnidentify.visibility = View.VISIBLE
            unmatchedList.forEach {
                val addBillItem = AddBillItem(this).apply {
                    setupDate(it)
                }
                llUnMatch.addView(addBillItem)
            }
        }
    }

    private fun loadBillsHistory(dateStr: String = "",typeStr: String = "rematch") {
        NetUtil.getInstance().getResult(
            this, Api.getInstance()
                .create(ApiService::class.java)
                .getBillsHistory(dateStr,typeStr), object : OnResultListener<AddBillDetailEntity>() {
                override fun onSuccess(result: AddBillDetailEntity?, code: Int, msg: String?) {
                    if (result != null) {
                        // The server can rename the page title and both section headers. Each
                        // label falls back to its built-in text when its field is null, and all
                        // three are left as set in init when title itself is null.
                        if(result.title != null){
                            tvTitle.text = result.title!!.page ?: "记账详情"
                            tvPay.text = result.title!!.succeeded ?: "已识别"
                            tvIncome.text = result.title!!.failed ?: "未识别"
                        }
                        setupView(result.succeeded,result.failed)

                    } else {
                        ViewUtil.toast("无数据")
                    }
                }

                override fun onFail(result: AddBillDetailEntity?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常：$error")
                }
            })
    }

    companion object {
        const val TAG_FLAG = "tag_flag"
        const val TAG_MULTI_FLAG = "tag_multi_flag"//多条聊天账单
        const val TAG_IDENT_FLAG = "tag_ident_flag"
        const val TAG_DATE = "tag_date"
        const val TAG_TYPE = "tag_type"
        /**
         * Builds the intent for the history path; onResume sends dateStr and typeStr to
         * getBillsHistory.
         */
        fun makeIntent(context: Context, dateStr: String,typeStr: String): Intent {
            return Intent(context,
                AddBillDetailActivity::class.java).apply {
                putExtra(TAG_FLAG,TAG_IDENT_FLAG)
                putExtra(TAG_DATE,dateStr)
                putExtra(TAG_TYPE,typeStr)
            }
        }
        /**
         * Builds the intent for the chat path; init reads groupId back from the TAG_MULTI_FLAG
         * extra.
         */
        fun makeIntentWithMulti(context: Context,groupId: String): Intent {
            return Intent(context,
                AddBillDetailActivity::class.java).apply {
                putExtra(TAG_FLAG, TAG_MULTI_FLAG)
                putExtra(TAG_MULTI_FLAG, groupId)
            }
        }
    }
}
