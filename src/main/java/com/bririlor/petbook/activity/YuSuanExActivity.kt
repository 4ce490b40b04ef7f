/*
 * Runs a form that adds or edits one budget: a name, a set of categories and an amount. init reads
 * the ID and MONTH extras, and an ID above zero switches the screen into update mode. getData then
 * loads either the existing budget or only the category list, and in update mode it fills the form
 * and stores the categories. The category picker and the loaded budget both write the shown names
 * to tvSelect and the joined ids to cids. Submit validates the form, and requestData updates or
 * adds; on success it opens YuSuanEndActivity with the month and closes.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.dialog.SelectedTagBottomDialogFragment
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import com.bririlor.petbook.entity.BudgetUpdateEntity
import kotlinx.android.synthetic.main.activity_yusuan_ex.*

class YuSuanExActivity : BaseActivity() {

    // Intent extra keys read in init; callers pass the budget id under ID and the month string
    // under MONTH.
    companion object {
        const val ID = "ID"
        const val MONTH = "MONTH"
    }

    override fun getPaddingView(): View? {
        return findViewById<View>(R.id.flTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_yusuan_ex
    }

    // True only when an ID extra greater than zero arrived; getData and requestData both branch on
    // it to choose update or add.
    var isForUpdate = false

    // Category groups offered by the picker; null until a getData request succeeds, and the picker
    // refuses to open while it is null.
    var items: List<AssortEntity>? = null

    // Stays 0 without an ID extra; the `?: 0` fallbacks below turn a null id into 0.
    var id: Int? = 0
    // Taken from the MONTH extra, then replaced by the loaded budget's month in update mode; sent
    // with budgetAdd and forwarded to YuSuanEndActivity.
    var month: String? = ""

    override fun init() {
        ivBack.setOnClickListener {
            this@YuSuanExActivity.finish()
        }

        tvSelect.setOnClickListener {
            // The category request may not have returned yet or may have failed, so the picker
            // needs a guard.
            if (null == items) {
                ViewUtil.toast("数据异常")
                return@setOnClickListener
            }
            val fragment = SelectedTagBottomDialogFragment.newInstance(items!!)
            fragment.setSelectedEvent(object : SelectedTagBottomDialogFragment.ISelectedCallBack {
                override fun onSelected(selectedList: List<AssortEntity.AssortDetailEntity>) {
                    val names = StringBuilder()
                    val ids = StringBuilder()
                    // The first item gets no separator and later ones get "、" for names and ","
                    // for ids, e.g. picks (3, "A") and (7, "B") give "A、B" and "3,7"; an empty
                    // selection gives "" for both, which then blocks submit.
                    selectedList.forEachIndexed { index, assortDetailEntity ->
                        if (index == 0) {
                            names.append("")
                            ids.append("")
                        } else {
                            names.append("、")
                            ids.append(",")
                        }
                        names.append(assortDetailEntity.name)
                        ids.append(assortDetailEntity.id)
                    }
                    // Replaces any earlier selection instead of adding to it.
                    cids = ids.toString()
                    tvSelect.text = names.toString()
                }
            })
            fragment.show(this@YuSuanExActivity.supportFragmentManager, "selectedTagBottomDialog")
        }

        tvEnter.setOnClickListener {
            // Checks run in order (name, categories, amount) and stop at the first failure; only
            // emptiness is tested, so the amount is sent exactly as typed.
            if (TextUtils.isEmpty(etName.text.toString())) {
                ViewUtil.toast("预算名称不能为空哦~")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(cids)) {
                ViewUtil.toast("请选择分类~")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(etMoney.text.toString())) {
                ViewUtil.toast("预算金额不能为空哦~")
                return@setOnClickListener
            }
            hideSoftKeyboard()
            requestData(etName.text.toString(), cids, etMoney.text.toString())
        }

        setStatusBarColor(true)
        tvTitle.text = "预算"
        // An ID extra of 0 or less leaves the screen in add mode.
        if (intent.hasExtra(ID)) {
            id = intent.getIntExtra(ID, 0)
            isForUpdate = if ((id ?: 0) > 0) {
                true
            } else {
                false
            }
        }
        if (intent.hasExtra(MONTH)) {
            month = intent.getStringExtra(MONTH)
        }
        // Must run after the extras are read, because it branches on isForUpdate and id.
        getData()
    }

    fun getData() {
        if (isForUpdate) {
            NetUtil.getInstance().getResult(
                this@YuSuanExActivity,
                Api.getInstance().create(ApiService::class.java).getBudgetForUpdate(id ?: 0),
                object : OnResultListener<BudgetUpdateEntity>() {
                    override fun onSuccess(result: BudgetUpdateEntity?, code: Int, msg: String?) {
                        result?.let {
                            // The loaded budget's month overrides the MONTH extra, so it is the
                            // month later forwarded to YuSuanEndActivity.
                            month = it.budget?.month ?: ""
                            etName.setText(it.budget?.name ?: "")
                            val names = StringBuilder()
                            val ids = StringBuilder()
                            // Uses the same joining as the picker callback, so an edited budget
                            // starts with its categories shown and cids prefilled; submit then
                            // passes without reopening the picker.
                            it.budget?.let { item ->
                                item.category?.forEachIndexed { index, assortDetailEntity ->
                                    if (index == 0) {
                                        names.append("")
                                        ids.append("")
                                    } else {
                                        names.append("、")
                                        ids.append(",")
                                    }
                                    names.append(assortDetailEntity.name)
                                    ids.append(assortDetailEntity.id)
                                }
                            }
                            cids = ids.toString()
                            tvSelect.text = names.toString()
                            etMoney.setText(it.budget?.amount ?: "")
                            // Update mode takes the picker's category groups from this response
                            // instead of a separate getCategory call.
                            items = it.category
                        }

                    }

                    override fun onFail(result: BudgetUpdateEntity?, code: Int, msg: String?) {
                        // A server-side rejection shows the server's message, while a transport
                        // error shows fixed text.
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
        } else {
            NetUtil.getInstance().getResult(
                this@YuSuanExActivity,
                Api.getInstance().create(ApiService::class.java).getCategory(),
                object : OnResultListener<List<AssortEntity>>() {
                    override fun onSuccess(result: List<AssortEntity>?, code: Int, msg: String?) {
                        // Only stores the list; a null result keeps items null, so the picker
                        // keeps showing its toast.
                        items = result
                    }

                    override fun onFail(result: List<AssortEntity>?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
        }
    }

    // Comma-separated ids of the selected categories
    var cids: String = ""

    // The cids parameter shadows the property. Update sends id with the fields, while add sends
    // month instead, and both success paths are identical.
    fun requestData(name: String, cids: String, amount: String) {
        if (isForUpdate) {
            NetUtil.getInstance().getResult(
                this@YuSuanExActivity,
                Api.getInstance().create(ApiService::class.java).budgetUpdate(id ?: 0, name, cids, amount),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        // Uses the literal "MONTH", which matches the MONTH key constants.
                        startActivity(
                            Intent(
                                this@YuSuanExActivity,
                                YuSuanEndActivity::class.java
                            ).putExtra("MONTH", month)
                        )
                        // Finishing removes this form from the back stack, so going back from the
                        // result screen skips it.
                        finish()
                    }

                    override fun onFail(result: Any?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
        } else {
            // Add mode sends month, which may be "" when no MONTH extra was passed.
            NetUtil.getInstance().getResult(
                this@YuSuanExActivity,
                Api.getInstance().create(ApiService::class.java).budgetAdd(name, cids, amount, month),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        startActivity(
                            Intent(
                                this@YuSuanExActivity,
                                YuSuanEndActivity::class.java
                            ).putExtra("MONTH", month)
                        )
                        finish()
                    }

                    override fun onFail(result: Any?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
        }
    }
}
