/*
 * Shows one month's accounting entries of one type, split into sections that can page. init reads
 * title, type, month, id and a tag flag from the intent built by makeIntent, and closes the screen
 * if type, month or id is missing. It then loads the first page from either the plain or the tag
 * endpoint. Each returned TypeEntity becomes a TypeDetailView appended to llContainer. That view
 * calls onLoadMore with its section id and page, which uses the same isTag choice to fetch the
 * next page and pass it back to that view.
 */
package com.bririlor.petbook.flows

import android.content.Context
import android.content.Intent
import android.view.View

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.flows.bean.TypeAccountEntity
import com.bririlor.petbook.flows.bean.TypeAccountMoreEntity
import com.bririlor.petbook.flows.bean.TypeEntity
import com.bririlor.petbook.widget.IMoreCallback
import com.bririlor.petbook.widget.TypeDetailView

import kotlinx.android.synthetic.main.activity_type_detail.*

class TypeDetailActivity : BaseActivity(),IMoreCallback {

    // Request key from the intent; init finishes the screen when it is null or empty.
    private var type:String? = null
    private var month:String? = null
    // -1 means missing: it is both the getIntExtra default and the value init rejects.
    private var categoryId:Int = -1
    // Overwritten with each group's accountings in turn, so after a load it holds the last group's
    // list.
    var localList: List<TypeAccountEntity>? = null
    // Picks the tag or plain endpoints for both first and later pages; false when the extra is
    // absent.
    private var isTag:Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_type_detail
    }

    override fun init() {
        isTag = intent.getBooleanExtra(FLAG_TAG,false)
        type = intent.getStringExtra(TAG_TYPE)
        month = intent.getStringExtra(TAG_MONTH)
        categoryId = intent.getIntExtra(TAG_ID,-1)
        val title = intent.getStringExtra(TAG_TITLE)
        // An intent without TAG_MONTH, for example, reads month as null and closes the screen
        // before any view setup or request; a missing title is not checked.
        if (type.isNullOrEmpty() || month.isNullOrEmpty() || categoryId == -1){
            finish()
            return
        }
        setStatusBarColor(true)
        tvTitle.text = title
        ivBack.setOnClickListener { finish() }
        if (!isTag){
            loadData()
        } else{
            loadTagData()
        }
    }

    private fun loadData(){
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getAccountList(type,
            month,categoryId),object : OnResultListener<List<TypeEntity>>(llContainer){
            override fun onSuccess(result: List<TypeEntity>?, code: Int, msg: String?) {
                if (!result.isNullOrEmpty()){
                    // Adds one section view per returned group, in server order; the activity is
                    // passed as the IMoreCallback that the view calls for later pages.
                    for (item in result){
                        localList = item.accountings
                        val view = TypeDetailView(this@TypeDetailActivity)
                        view.setupData(item,this@TypeDetailActivity)
                        llContainer.addView(view)
                    }
                } else{
                    // Both a null and an empty list lead to the empty-bill placeholder instead of
                    // sections.
                    showEmptyView(R.drawable.ic_empty_bill,resources.getString(R.string.bill_empty))
                }
            }

            override fun onFail(result: List<TypeEntity>?, code: Int, msg: String?) {
                // A failed first load only shows the server message; no section is added.
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络出错")
            }
        })
    }

    private fun loadTagData(){
        // Same handling as loadData; only the request goes to the tag endpoint.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getTagAccountList(type,
            month,categoryId),object : OnResultListener<List<TypeEntity>>(llContainer){
            override fun onSuccess(result: List<TypeEntity>?, code: Int, msg: String?) {
                if (!result.isNullOrEmpty()){
                    for (item in result){
                        localList = item.accountings
                        val view = TypeDetailView(this@TypeDetailActivity)
                        view.setupData(item,this@TypeDetailActivity)
                        llContainer.addView(view)
                    }
                } else{
                    showEmptyView(R.drawable.ic_empty_bill,resources.getString(R.string.bill_empty))
                }
            }

            override fun onFail(result: List<TypeEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络出错")
            }
        })
    }

    override fun getPaddingView(): View? {
        return paddingView
    }

    companion object {

        const val FLAG_TAG = "flag_tag"
        const val TAG_TITLE = "tag_title"
        const val TAG_TYPE = "tag_type"
        const val TAG_MONTH = "tag_month"
        const val TAG_ID = "tag_id"

        /**
         * isTag defaults to false, so callers that leave it out open the plain variant.
         */
        fun makeIntent(context: Context,title:String,type:String,month:String,id:Int,isTag:Boolean = false):Intent{
            val intent = Intent(context,TypeDetailActivity::class.java)
            intent.putExtra(TAG_TITLE,title)
            intent.putExtra(TAG_TYPE,type)
            intent.putExtra(TAG_MONTH,month)
            intent.putExtra(TAG_ID,id)
            intent.putExtra(FLAG_TAG,isTag)
            return intent
        }
    }

    // id is forwarded unchanged to the request so the server knows which section to page.
    override fun onLoadMore(detailView: TypeDetailView, id: Int, page: Int) {
        // Reuses the isTag set in init, so later pages come from the same endpoint family as the
        // first.
        if (!isTag){
            loadMoreData(detailView,id,page)
        } else{
            loadTagMoreData(detailView,id,page)
        }
    }

    private fun loadTagMoreData(detailView: TypeDetailView, id: Int, page: Int){
        // Unlike the plain variant, this request also sends categoryId alongside the section id.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getTagAccountListMore(type,
            month,id,categoryId,page),object : OnResultListener<TypeAccountMoreEntity>(){
            override fun onSuccess(result: TypeAccountMoreEntity?, code: Int, msg: String?) {
                // A null result changes nothing in the view.
                result?.let {
                    detailView.setupMoreData(it)
                }
            }

            override fun onFail(result: TypeAccountMoreEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
                // On both the fail and error paths the view is given back the page that failed.
                detailView.setPage(page)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络出错")
                detailView.setPage(page)
            }
        })
    }

    private fun loadMoreData(detailView: TypeDetailView, id: Int, page: Int){
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getAccountListMore(type,
            month,id,page),object : OnResultListener<TypeAccountMoreEntity>(){
            override fun onSuccess(result: TypeAccountMoreEntity?, code: Int, msg: String?) {
                result?.let {
                    detailView.setupMoreData(it)
                }
            }

            override fun onFail(result: TypeAccountMoreEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
                detailView.setPage(page)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络出错")
                detailView.setPage(page)
            }
        })
    }

    override fun onDestroy() {
        // Detaches all section views before the base class's teardown runs.
        llContainer.removeAllViews()
        super.onDestroy()
    }
}
