/*
 * Backs a screen that either creates a bill or edits an existing one, picking the mode from the
 * intent extras that the two makeIntent overloads write. In edit mode it fetches the bill detail
 * to fill the amount, category, date, note and tags. In add mode it starts from the passed date
 * plus the current time. Both modes load the full category list and sort it into income and
 * expense lists for the category picker, and the tag row is redrawn from tagList whenever the tags
 * change. Confirm sends the form text to the add or update endpoint, and a successful write closes
 * the screen.
 */
package com.bririlor.petbook.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.DateUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.bean.BillEditEntity
import com.bririlor.petbook.chat.bean.TagEnity
import com.bririlor.petbook.chat.dialog.AddTagBottomDialog
import com.bririlor.petbook.chat.dialog.TagsBottomDialogFragment
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import com.bririlor.petbook.widget.DatePickerView
import kotlinx.android.synthetic.main.activity_bill_edit.*

class BillEditActivity : BaseActivity() {

    // Mode flag from the intent. Only the exact string equal to TAG_BILL_EDIT selects edit mode;
    // any other value, including null, means add.
    private var tagExtra: String? = null
    private var billId: Int? = null
    private var incomeList: ArrayList<AssortEntity>? = null
    private var payList: ArrayList<AssortEntity>? = null
    // Stays null until a category is picked or the bill detail loads. Both submit paths refuse to
    // send while it is null.
    private var categoryId: Int? = null
    private var resultType: String? = null
    private var tagArray = ArrayList<String>()
    // Holds the tags shown in llTags and sent on submit. In edit mode it stays null until the bill
    // detail loads.
    private var tagList: ArrayList<TagEnity>? = null
    // These five fields only seed the date picker. What gets submitted is the text of tvDate, not
    // these numbers.
    var year: Int = 2019
    var month: Int = 6
    var day: Int = 6
    var hour: Int = 0
    var minute: Int = 0
    private var noteStr: String? = null
    private var dateStr: String? = null
    private var billAmount: String? = null

    override fun init() {
        setStatusBarColor(true)
        tagExtra = intent.getStringExtra(TAG_FLAG)
        //返回
        ivBack.setOnClickListener {
            finish()
        }

        //添加标签
        llAddTags.setOnClickListener {
            showTagsDialog()
        }

        val typface = Typeface.createFromAsset(assets, "fonts/dinpro.ttf")
        etAmount.setTypeface(typface)

        //为删除按钮设置下划线
        val text: CharSequence = tvDelete.text.toString().trim()
        val content = SpannableString(text)
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        tvDelete.text = content

        // The literal must stay equal to TAG_BILL_EDIT, which makeIntent puts into the extra. A
        // missing bill id arrives as 0, and initEdit rejects that by finishing.
        if (TextUtils.equals("bill_edit", tagExtra)) {
            billId = intent.getIntExtra(TAG_BILL_ID, 0)
            initEdit(billId!!)
        } else {
            initAdd(intent.getStringExtra(TAG_BILL_DATE))
        }

    }

    /**
     * 手动添加
     */
    private fun initAdd(dateStr: String?) {
        // The date is expected as dash-separated year, month and day, with at least three numeric
        // parts. A blank or dash-less value closes the screen, and a non-numeric part would make
        // toInt below throw.
        if (TextUtils.isEmpty(dateStr) || !dateStr!!.contains("-")) {
            finish()
            return
        }

        if (tagList == null) {
            tagList = ArrayList()
        }
        addNormalTag(tagList)

        tvTitle.text = "新增"
        // Hidden in add mode, so deleteBill, with its non-null billId, can only be reached when
        // editing.
        tvDelete.visibility = View.GONE
        setupListener()
        loadAllCategories()

        //设置日期-年月日时分
        val timeStr = DateUtil.getNowTimeFormat()
        val preStr = dateStr + " " + timeStr
        tvDate.text = preStr
        // For example, dateStr "2020-03-15" with a time of "08:30" gives year 2020, month 3, day
        // 15, hour 8 and minute 30, and tvDate shows "2020-03-15 08:30". The time must have at
        // least two colon-separated parts.
        year = dateStr.split("-")[0].toInt()
        month = dateStr.split("-")[1].toInt()
        day = dateStr.split("-")[2].toInt()
        hour = timeStr.split(":")[0].toInt()
        minute = timeStr.split(":")[1].toInt()
        tvDate.setOnClickListener {
            //友盟统计
            UMCountUtil.instance()?.onClick("editTime", "点选时间")

            val datePickerView = DatePickerView(this@BillEditActivity, year, month, day, hour, minute)
            datePickerView.setOnSelectListener(object : DatePickerView.OnSelectListener {
                override fun onSelect(year_date: String, month_date: String, day_date: String, hour_date: String, minute_date: String) {
                    // Picker strings that do not parse fall back to 0, while the label below still
                    // shows the raw strings exactly as the picker returned them.
                    year = year_date.toIntOrNull() ?: 0
                    month = month_date.toIntOrNull() ?: 0
                    day = day_date.toIntOrNull() ?: 0
                    hour = hour_date.toIntOrNull() ?: 0
                    minute = minute_date.toIntOrNull() ?: 0

                    tvDate.text = "${year_date}-${month_date}-${day_date} ${hour_date}:${minute_date}"
                }
            })
            datePickerView.show()

        }

    }

    /**
     * 编辑账单
     */
    private fun initEdit(billId: Int) {
        // 0 is the getIntExtra default, so it means no id was passed.
        if (billId != 0) {
            tvTitle.text = "编辑"
            setupListener()
            loadAccountDetail(billId)
            loadAllCategories()

        } else {
            finish()
        }
    }

    /**
     * 添加账单
     */
    private fun addAccountInfo() {

        if (categoryId == null) {
            ViewUtil.toast("请选择标签")
            return
        }

        // Cleared first because tagArray is a reused field. Without this, a second tap on confirm
        // after a failed request would send duplicate names.
        tagArray.clear()
        tagList?.forEach { item ->
            tagArray.add(item.name)
        }
        noteStr = etRemark.text.toString().trim()
        dateStr = tvDate.text.toString().trim()
        billAmount = etAmount.text.toString().trim()
        // The amount is sent as the trimmed text, with no checks here. On success the screen just
        // closes, without a message.
        NetUtil.getInstance().getResult<Any>(this, Api.getInstance().create(ApiService::class.java).addAccountInfo("manual", billAmount, categoryId!!, dateStr, noteStr, tagArray), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：${error}")
            }

        })
    }

    /**
     * 更新账单
     */
    private fun updateAccountInfo() {
        // The category comes with the bill's detail, so until that has loaded one must be picked.
        if (categoryId == null) {
            ViewUtil.toast("请选择标签")
            return
        }

        tagArray.clear()
        tagList?.forEach { item ->
            tagArray.add(item.name)
        }
        noteStr = etRemark.text.toString().trim()
        dateStr = tvDate.text.toString().trim()
        billAmount = etAmount.text.toString().trim()
        // billId is set whenever the screen is in edit mode, and only the edit-mode confirm button
        // calls this.
        NetUtil.getInstance().getResult<Any>(this, Api.getInstance().create(ApiService::class.java).updateBillInfo(billId!!, billAmount, categoryId!!, dateStr, noteStr, tagArray), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("更新成功")
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：${error}")
            }

        })
    }

    //加载所有的收入、支出标签
    private fun loadAllCategories() {
        // A failure only shows a toast and leaves incomeList and payList null, so the category
        // picker then stays closed.
        NetUtil.getInstance().getResult<List<AssortEntity>>(this, Api.getInstance().create(ApiService::class.java).getCategories(true), object : OnResultListener<List<AssortEntity>>() {
            override fun onSuccess(result: List<AssortEntity>?, code: Int, msg: String?) {
                if (result != null) {
                    assortedList(result)
                }
            }

            override fun onFail(result: List<AssortEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：${error}")
            }

        })
    }

    //分拣收入和支出项目
    private fun assortedList(result: List<AssortEntity>) {
        // The lists are reused and cleared rather than replaced, so a repeated load does not
        // append duplicates.
        if (incomeList == null) {
            incomeList = ArrayList()
        } else {
            incomeList?.clear()
        }
        if (payList == null) {
            payList = ArrayList()
        } else {
            payList?.clear()
        }
        // The sort is run on the calling (main) thread, not started on a new one, so the lists are
        // full before the tags dialog can open with them.
        Thread(Runnable {
            result.forEach { item ->
                if (item.accounting_type == -1) {
                    payList?.add(item)
                } else {
                    incomeList?.add(item)
                }
            }
        }).run()

    }

    private fun loadAccountDetail(billId: Int) {
        NetUtil.getInstance().getResult<BillEditEntity>(this, Api.getInstance().create(ApiService::class.java).getAccountDetail(billId), object : OnResultListener<BillEditEntity>() {
            override fun onSuccess(result: BillEditEntity?, code: Int, msg: String?) {
                if (result == null) {
                    ViewUtil.toast("无数据下发")
                } else {
                    setupView(result)
                }
            }

            override fun onFail(result: BillEditEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：${error}")
            }

        })
    }

    private fun setupView(billInfoEntity: BillEditEntity) {
        // Setting categoryId here lets an edit be saved without reopening the picker. The label
        // joins type, parent name and name with dashes, the same shape the picker's selected value
        // has.
        categoryId = billInfoEntity.category.id
        tvShowTags.text = (billInfoEntity.type + "-" + billInfoEntity.category.parent?.name + "-" + billInfoEntity.category.name)
        etAmount.setText(billInfoEntity.amount)

        tvDate.text = billInfoEntity.log_time
        if (billInfoEntity.log_time.contains("-") && billInfoEntity.log_time.contains(":")) {
            // Splitting on dash, colon and space turns "2020-03-15 08:30" into five parts, year
            // through minute; a seconds part would add a sixth that is ignored. Text lacking a
            // dash or a colon leaves the five fields at their previous values.
            val dateList = billInfoEntity.log_time.split("-", ":", " ")
            if (dateList.size >= 5) {
                year = dateList[0].toInt()
                month = dateList[1].toInt()
                day = dateList[2].toInt()

                hour = dateList[3].toInt()
                minute = dateList[4].toInt()

            } else {
                // This fallback applies only when the text has both separators but fewer than five
                // parts.
                year = 2019
                month = 6
                day = 6

                hour = 0
                minute = 0
            }
        }

        etRemark.setText(billInfoEntity.note)
        // Replaces tagList with the bill's own tags, which later dialog selections then rebuild.
        tagList = billInfoEntity.tags as ArrayList<TagEnity>
        addNormalTag(tagList)

        tvDate.setOnClickListener {
            //友盟统计
            UMCountUtil.instance()?.onClick("editTime", "点选时间")

            val datePickerView = DatePickerView(this@BillEditActivity, year, month, day, hour, minute)
            datePickerView.setOnSelectListener(object : DatePickerView.OnSelectListener {
                override fun onSelect(year_date: String, month_date: String, day_date: String, hour_date: String, minute_date: String) {
                    year = year_date.toIntOrNull() ?: 0
                    month = month_date.toIntOrNull() ?: 0
                    day = day_date.toIntOrNull() ?: 0
                    hour = hour_date.toIntOrNull() ?: 0
                    minute = minute_date.toIntOrNull() ?: 0

                    tvDate.text = "${year_date}-${month_date}-${day_date} ${hour_date}:${minute_date}"
                }
            })
            datePickerView.show()

        }
    }

    fun addNormalTag(tagList: ArrayList<TagEnity>?) {
        // A null list leaves the existing tag views untouched; an empty one clears them.
        if (tagList == null) {
            return
        }

        // The row is rebuilt from scratch each time, so it always mirrors tagList exactly.
        llTags.removeAllViews()
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins and padding are raw pixel values, so their size on screen varies with screen
        // density.
        lp.setMargins(20, 0, 20, 0)
        tagList.forEach { item ->
            val textView = TextView(this@BillEditActivity)
            textView.setTextSize(13f)
            textView.setPadding(30, 10, 30, 10)
            textView.setBackgroundResource(R.drawable.label_normal)
            textView.setTextColor(ContextCompat.getColor(this@BillEditActivity, R.color.white_color))
            textView.text = item.name
            llTags.addView(textView, lp)
        }

    }

    private fun showTagsDialog() {
        getAllTags()
    }

    private fun getAllTags() {
        NetUtil.getInstance().getResult<List<TagEnity>>(this, Api.getInstance().create(ApiService::class.java).allTags, object : OnResultListener<List<TagEnity>>() {
            override fun onSuccess(result: List<TagEnity>?, code: Int, msg: String?) {
                val addTagBottomDialog = AddTagBottomDialog()
                // The dialog receives both the current selection and the full tag list from the
                // server.
                addTagBottomDialog.setData(tagList, result)
                addTagBottomDialog.setCallBack(object : AddTagBottomDialog.ISelectedCall {
                    override fun onSelected(tabs: List<String>?, tagsList: List<TagEnity>?) {
                        // The selection is rebuilt from the dialog's result. Typed names become
                        // new TagEnity objects holding only a name, then the chosen existing tags
                        // are appended. If tagList is still null, as it is before the edit detail
                        // loads, these calls do nothing and the row stays unchanged.
                        tagList?.clear()
                        if (tabs != null && tabs.isNotEmpty()) {
                            tabs.forEach { item ->
                                val enity = TagEnity()
                                enity.name = item
                                tagList?.add(enity)
                            }
                        }

                        if (tagsList != null && tagsList.isNotEmpty()) {
                            tagsList.forEach { item ->
                                tagList?.add(item)
                            }
                        }
                        addNormalTag(tagList)

                    }

                })
                addTagBottomDialog.show(supportFragmentManager, "addTagBottomDialog")
            }

            override fun onFail(result: List<TagEnity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:${error}")
            }

        })
    }

    private fun setupListener() {
        etAmount.setOnClickListener {
            //友盟统计
            UMCountUtil.instance()?.onClick("editAmount", "点击金额输入框")
        }

        etRemark.setOnClickListener {
            //友盟统计
            UMCountUtil.instance()?.onClick("editRemark", "点击备注输入框")
        }

        //确定
        tvConfirm.setOnClickListener {
            // Uses the same mode test as init, so the confirm button always matches the mode the
            // screen was opened in.
            if (TextUtils.equals("bill_edit", tagExtra)) {
                //友盟统计
                UMCountUtil.instance()?.onClick("submitBillEdit", "确认编辑")
                updateAccountInfo()
            } else {
                addAccountInfo()
            }

        }

        //删除
        tvDelete.setOnClickListener {
            //友盟统计
            UMCountUtil.instance()?.onClick("deleteBill", "删除记账")
            deleteBill()
        }

        //标签选择
        tvShowTags.setOnClickListener {
            // Both lists exist only after loadAllCategories has succeeded, so until then a tap
            // does nothing.
            if (incomeList != null && payList != null) {
                val tagsBottomDialogFragment = TagsBottomDialogFragment.newInstance(incomeList!!, payList!!)
                tagsBottomDialogFragment.setSelectedEvent(object : TagsBottomDialogFragment.ISelectedCallBack {
                    override fun selectedValue(value: String, id: Int) {
                        // Only values containing a dash are accepted. Any other value is ignored,
                        // and categoryId keeps its previous value.
                        if (value.contains("-")) {
                            //友盟统计
                            UMCountUtil.instance()?.onClick("editTag", "点选标签_${value}")

                            tvShowTags.text = value
                            resultType = value
                            categoryId = id
                        }
                    }

                })
                tagsBottomDialogFragment.show(supportFragmentManager, "tagsBottomDialog")
            }
        }

    }

    private fun deleteBill() {
        NetUtil.getInstance().getResult<Any>(this, Api.getInstance().create(ApiService::class.java).deleteBill(billId!!), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("账单删除成功")
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：${error}")
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard each time the screen is paused, for example when another
        // activity covers it.
        hideSoftKeyboard()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_edit
    }

    override fun getPaddingView(): View? {
        return paddingView!!
    }

    companion object {
        const val TAG_BILL_EDIT = "bill_edit"
        const val TAG_BILL_ADD = "bill_add"
        const val TAG_BILL_ID = "bill_id"
        const val TAG_BILL_DATE = "bill_date"
        const val TAG_FLAG = "bill_flag"

        /**
         * Builds the intent for edit mode; init reads both extras back.
         */
        fun makeIntent(context: Context, billId: Int): Intent {
            val intent = Intent(context, BillEditActivity::class.java)
            intent.putExtra(TAG_FLAG, TAG_BILL_EDIT)
            intent.putExtra(TAG_BILL_ID, billId)
            return intent
        }

        /**
         * Builds the intent for add mode. The date must pass the checks at the start of initAdd,
         * or the screen closes at once.
         */
        fun makeIntent(context: Context, date: String): Intent {
            val intent = Intent(context, BillEditActivity::class.java)
            intent.putExtra(TAG_FLAG, TAG_BILL_ADD)
            intent.putExtra(TAG_BILL_DATE, date)
            return intent
        }
    }
}
