/*
 * Shows the user's medal list. init sets up the title bar and a vertical RecyclerView bound to one
 * adapter, then calls getMedals. getMedals requests the list through NetUtil, and a successful
 * response is handed to that same adapter by updateView. Failures only show a toast and leave the
 * list as it was.
 */
package com.bririlor.petbook.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.adapter.MedalsAdapter
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.MedalsEntity

class MedalsActivity : BaseActivity() {

    /**
     * Created along with the activity and attached in init before the request is sent, so
     * updateView always has this one instance to fill rather than a new adapter.
     */
    private var medalsAdapter: MedalsAdapter = MedalsAdapter()
    /**
     * Lazy, so it is built on first access in init, when the activity can already serve as its
     * Context.
     */
    private val linearLayoutManager by lazy {
        LinearLayoutManager(this@MedalsActivity, LinearLayoutManager.VERTICAL, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medals
    }

    override fun getPaddingView(): View? {
        return findViewById(R.id.flTitle)
    }

    override fun init() {
        setStatusBarColor(true)

        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "我的徽章"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        val rvContent: RecyclerView = findViewById(R.id.rvContent)
        rvContent.layoutManager = linearLayoutManager
        rvContent.adapter = medalsAdapter

        getMedals()
    }

    /**
     * 获得勋章列表
     */
    fun getMedals() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).medals(), object : OnResultListener<List<MedalsEntity>>() {
            override fun onSuccess(result: List<MedalsEntity>?, code: Int, msg: String?) {
                updateView(result)
            }

            // A rejected request shows the server's message as it is.
            override fun onFail(result: List<MedalsEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            // A network error shows a fixed text, and the error detail is dropped.
            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    fun updateView(data: List<MedalsEntity>?) {
        // A null result skips toMutableList, so setData receives null. Otherwise it gets a mutable
        // copy of the list.
        medalsAdapter.setData(data?.toMutableList())
    }
}
