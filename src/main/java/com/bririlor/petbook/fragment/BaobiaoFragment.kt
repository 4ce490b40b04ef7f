/*
 * Shows a pager of report tabs whose list is fetched from the server every time the fragment
 * resumes. NetUtil delivers the response to an OnResultListener. A nonempty list that differs from
 * lastTitles, ignoring order, gets a new FragmentAdapter on the ViewPager and is then stored in
 * lastTitles. The adapter turns each TabEntity's type into a child fragment. init links the
 * TabLayout to the pager, and onHiddenChanged moves to the page index held in the arguments
 * whenever the fragment is shown again.
 */
package com.bririlor.petbook.fragment

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout

import com.bririlor.core.base.BaseFragment
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.TabEntity

class BaobiaoFragment : BaseFragment() {
    override fun getPaddingView(): View? {
        return view!!.findViewById<FrameLayout>(R.id.paddingView)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bb
    }

    /**
     * The tab list is requested again on each resume; the comparison in onSuccess stops an
     * unchanged list from rebuilding the pages.
     */
    override fun onResume() {
        super.onResume()
        getTabList()
    }

    /**
     * The list last installed in the adapter; it stays null until the first nonempty successful
     * response.
     */
    private var lastTitles: List<TabEntity>? = null
    private fun getTabList() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).tabs, object : OnResultListener<List<TabEntity>?>() {
            override fun onSuccess(tabs: List<TabEntity>?, code: Int, msg: String?) {
                // A null or empty result leaves the current pages as they are.
                if (tabs != null && !tabs.isEmpty()) {
                    if (!isListEqual(lastTitles, tabs)) {

                        view!!.findViewById<ViewPager>(R.id.vp_container).adapter = FragmentAdapter(childFragmentManager, tabs)

                        lastTitles = tabs
                    }
                }
            }

            // Failures only show a toast and leave lastTitles and the pages untouched.
            override fun onFail(tabs: List<TabEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    override fun init() {
        // The tabs are linked before any adapter exists; TabLayout follows later adapter changes
        // and takes its titles from getPageTitle.
        view!!.findViewById<TabLayout>(R.id.tl_tab).setupWithViewPager(view!!.findViewById(R.id.vp_container))
        view!!.findViewById<ViewPager>(R.id.vp_container).offscreenPageLimit = 2
        view!!.findViewById<ViewPager>(R.id.vp_container).currentItem = 0
    }

    private class FragmentAdapter(
            fm: FragmentManager,
            val titleArray: List<TabEntity>
    ) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return titleArray.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleArray[position].name
        }

        override fun getItem(position: Int): Fragment {
            val tabInfo = titleArray[position]
            // "pie" gives a FlowDetailFragment with no arguments, and "list" passes the tab's tag.
            // Any other type, null included, opens a WebFragment, which falls back to a fixed
            // address when url is null.
            return when (tabInfo.type) {
                "pie" -> FlowDetailFragment.newInstance()
                "list" -> ListPageFragment.newInstance(tabInfo.tag)
                else -> {
                    val bundle = WebFragment.makeBundle(tabInfo.url ?: "http://www.baidu.com", true)
                    WebFragment.newInstance(bundle)
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setStatusBarColor(false)
            // A missing bundle or key yields 0, and the index is used as given.
            val reportIndex = arguments?.getInt("REPORT_INDEX") ?: 0
            view!!.findViewById<ViewPager>(R.id.vp_container).currentItem = reportIndex
        }
    }

    // Order-insensitive comparison: same size and every element contained in the other list
    fun isListEqual(first: List<*>?, second: List<*>?): Boolean {
        // One null list and one non-null list fall through to the final false.
        if (first === second) {
            return true
        }
        if (first == null && second == null) {
            return true
        }
        if (first != null && second != null) {
            // Duplicates are not counted: [a, a, b] and [a, b, b] have the same size and each
            // element appears in the other, so they compare equal.
            if (first.size != second.size) {
                return false
            }
            for (item in first) {
                if (!second.contains(item)) {
                    return false
                }
            }
            for (item in second) {
                if (!first.contains(item)) {
                    return false
                }
            }
            return true
        }
        return false
    }
}
