/*
 * Edits the profile of the user cached under KEY_USER. init wires the back, birthday and submit
 * buttons, shows an optional tip from the cached app config, and then fills the form from the
 * cached user. Picking a date only rewrites the birthday label. Submitting sends the name, the
 * birthday label text and the job to personInfo, and the screen closes once the server accepts it.
 */
package com.bririlor.petbook.activity

import android.text.TextUtils
import android.view.View

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.entity.User
import com.bririlor.petbook.widget.DatePickerView

import kotlinx.android.synthetic.main.activity_my_info.*

class MyInfoActivity : BaseActivity() {

    // These fields set the date the birthday picker opens on. updateView overwrites them from a
    // stored birthday; otherwise the picker opens at 2019-1-1.
    var year = 2019
    var month = 1
    var day = 1

    override fun init() {
        setStatusBarColor(true)

        ivBack.setOnClickListener {
            hideSoftKeyboard()
            finish()
        }
        tvBirth.setOnClickListener {
            // The picker is seeded from the year, month and day fields. A selection only changes
            // the label, so the fields keep whatever updateView loaded.
            var view = DatePickerView(this, year, month, day)
            view.setOnSelectListener(object : DatePickerView.OnSelectListener {
                override fun onSelect(year: String, month: String, day: String, hour: String, minute: String) {
                    updateDate("$year-$month-$day")
                }
            })
            view.show()
        }
        //解析APP配置
        var config = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
        // The tip appears only when a config is cached and its bindingMobileTips is non-empty;
        // otherwise the view is removed from the layout.
        if (null != config && !TextUtils.isEmpty(config.bindingMobileTips)) {
            tvTips.visibility = View.VISIBLE
            tvTips.text = config.bindingMobileTips
        } else {
            tvTips.visibility = View.GONE
        }

        tvEnter.setOnClickListener {
            // A 9-character nickname is rejected with a toast and no request is sent. Names of 8
            // or fewer characters pass, including an empty one.
            if (etName.text.toString().length > 8) {
                ViewUtil.toast("昵称不要超过8个字哦")
                return@setOnClickListener
            }
            updateUserInfo(etName.text.toString(), tvBirth.text.toString(), etWork.text.toString())
        }

        tvTitle.text = "自我介绍"
        // This runs after the listeners are set. A null cached user leaves the form blank and the
        // picker defaults unchanged.
        updateView(SPUtil.getObject("KEY_USER", User::class.java))
    }

    override fun getPaddingView(): View? {
        return flTitle
    }

    fun updateView(user: User?) {
        if (null != user) {
            var date = user.birthday
            // A birthday without a dash leaves the picker defaults as they are, but it is still
            // shown unchanged in the label.
            if (!TextUtils.isEmpty(date) && date != null && date.contains("-")) {
                // Birthday is read as year-month-day. Any part that is missing or not a number falls
                // back to the default, so "2018-05-xx" and "2018-05" give 2018, 5, 1.
                year = date.split("-").get(0).toIntOrNull() ?: 2019
                month = date.split("-").getOrNull(1)?.toIntOrNull() ?: 1
                day = date.split("-").getOrNull(2)?.toIntOrNull() ?: 1
            }
            etName.setText(user.master_name ?: "")
            tvBirth.text = user.birthday ?: ""
            etWork.setText(user.job ?: "")
            // Comparing with true treats a null flag as not authorized, so the label and its icons
            // keep their layout state.
            if (user.is_authorized == true) {
                tvPhoto.setText("已获取")
                tvPhoto.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    fun updateDate(date: String) {
        tvBirth.text = date
    }

    fun updateUserInfo(name: String, birth: String, job: String) {
        // On success the screen closes without touching the cached user. onFail toasts the
        // server's message and onError a fixed text, and both keep the form open.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).personInfo(name, birth, job), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                hideSoftKeyboard()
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

    /**
     * 该方法返回 Activity 的布局文件。
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_my_info
    }
}
