/*
 * Shows a vertical list of ReportEntity rows for one tag, fetched from ApiService.getChilds
 * through NetUtil. newInstance stores the tag in the arguments, and init reads it back and
 * attaches a PageAdapter to the RecyclerView. Loading runs from init when the page is already
 * visible, and again from setUserVisibleHint each time the page is shown. A non-empty result
 * replaces the adapter's list, while a null or empty result shows an empty view and failures show
 * a toast. Tapping a row opens WebViewActivity with that item's url.
 */
package com.bririlor.petbook.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.base.BaseFragment
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.WebViewActivity
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.ReportEntity

class ListPageFragment : BaseFragment() {
    private var pageAdapter: PageAdapter? = null
    /**
     * Stays null until init runs, so the check in setUserVisibleHint stops a load from starting
     * before the view and adapter exist.
     */
    private var tagId: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_list_page
    }

    override fun getPaddingView(): View? {
        return null
    }

    override fun init() {
        tagId = arguments?.getString(FLAG_TAG_ID)
        // With a missing or empty tag, no layout manager or adapter is attached and nothing loads.
        if (TextUtils.isEmpty(tagId)) return
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager= LinearLayoutManager(activity)
        pageAdapter= PageAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter=pageAdapter
        // A page already visible got its hint before tagId was read: it loads now.
        if (userVisibleHint) getPageList(tagId!!)
    }

    private fun getPageList(tag: String) {
        // view!! requires the fragment's view to exist, so this may only run once init has set up
        // the list; the listener is handed the llContent frame.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getChilds(tag), object : OnResultListener<List<ReportEntity>>(view!!.findViewById<FrameLayout>(R.id.llContent)) {
            override fun onSuccess(result: List<ReportEntity>?, code: Int, msg: String?) {
                // takeIf turns an empty list into null, so both null and [] reach the ?: branch.
                // apply returns the list itself, so a list of three items stops at setupData.
                result?.takeIf { it.isNotEmpty() }?.apply {
                    pageAdapter?.setupData(this)
                }?:showEmptyView(R.drawable.ic_empty_bill,resources.getString(R.string.page_empty))

            }

            override fun onFail(result: List<ReportEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reload the list each time the page becomes visible
        if(isVisibleToUser&&tagId!=null){
            getPageList(tagId!!)
        }
    }

    companion object {
        const val FLAG_TAG_ID = "flag_tag_id"
        /**
         * The tag travels in the arguments Bundle, so init can read it after the system recreates
         * the fragment.
         */
        fun newInstance(tag: String): ListPageFragment {
            val fragment=ListPageFragment()
            val bundle=Bundle()
            bundle.putString(FLAG_TAG_ID,tag)
            fragment.arguments=bundle
            return fragment
        }
    }
    class ItemPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setupData(entity: ReportEntity) {
            ImageLoader.load(entity.icon,itemView.findViewById<ImageView>(R.id.ivIcon))
            itemView.findViewById<TextView>(R.id.tvTitle).text=entity.title
            itemView.findViewById<TextView>(R.id.tvDes).text=entity.sub_title
            // Each bind sets a new listener, so a reused row always opens the url of the entity it
            // currently shows.
            itemView.setOnClickListener {
                it.context.startActivity(Intent(it.context,WebViewActivity::class.java).apply {
                    putExtra(WebViewActivity.URL,entity.url)
                })
            }
        }


    }

    class PageAdapter(context: Context) : RecyclerView.Adapter<ItemPageHolder>() {
        private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
        private var dataList: List<ReportEntity>?=null

        /**
         * Replaces the whole list and redraws every row; earlier items are not kept.
         */
        fun setupData(list: List<ReportEntity>){
            dataList=list
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemPageHolder {
            return ItemPageHolder(layoutInflater.inflate(R.layout.item_list_page,parent,false))
        }

        override fun getItemCount(): Int {
            // Before the first successful load dataList is null, so the list shows zero rows.
            return dataList?.size?:0
        }

        override fun onBindViewHolder(holder: ItemPageHolder, position: Int) {
             getItem(position)?.apply {
                 holder.setupData(this)
             }
        }
        fun getItem(pos:Int):ReportEntity?{
            // Returns null while dataList is null, and onBindViewHolder then leaves the holder
            // unbound.
            return dataList?.get(pos)
        }

    }
}
