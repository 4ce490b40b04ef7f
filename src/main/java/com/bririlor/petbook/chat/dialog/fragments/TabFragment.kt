/*
 * Shows a tab strip over a view pager with one tab per category entry passed in through the
 * arguments; each tab's page is a grid of that entry's detail items. newInstance stores the list
 * and a flag in the arguments, and onViewCreated reads them back and attaches the adapter. The
 * flag decides whether each page is a SelectedGridFragment built from childs or a GridFragment
 * built from children. setCurrentItemValue takes a detail item picked on the current page, records
 * it on the parent TagsBottomDialogFragment and closes that dialog.
 */
package com.bririlor.petbook.chat.dialog.fragments

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.bririlor.core.base.BaseFragment
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.dialog.TagsBottomDialogFragment
import com.bririlor.petbook.chat.dialog.bean.AssortEntity

import kotlinx.android.synthetic.main.fragment_tab.*

class TabFragment : BaseFragment() {

    companion object {
        const val TAG_TAB_DATA         = "tab_data"
        const val TAG_SELECTED         = "tag_selected"

        /**
         * Passing the list and flag through the arguments bundle keeps them across fragment
         * recreation; when isSelected is left at false, the pages are GridFragment instances.
         */
        fun newInstance(list: List<AssortEntity?>, isSelected: Boolean = false): TabFragment {
            val fragment = TabFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(TAG_TAB_DATA, list as ArrayList<out Parcelable>)
            bundle.putBoolean(TAG_SELECTED, isSelected)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_tab

    // Stays null until onViewCreated runs, and setCurrentItemValue indexes it by the pager's
    // current position.
    var list: List<AssortEntity?>? = null
    var isSelected = false

    override fun init() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the flag falls back to false.
        isSelected = arguments?.getBoolean(TAG_SELECTED) ?: false
        list = arguments?.getCharSequenceArrayList(TAG_TAB_DATA) as List<AssortEntity?>?
        if (list.isNullOrEmpty())
            return
        // The tab labels come from the adapter's getPageTitle, which is each entry's name.
        tl_tab.setupWithViewPager(vp_container)
        // Keeps up to two pages on each side of the visible one alive.
        vp_container.offscreenPageLimit = 2
        vp_container.currentItem = 0
        // childFragmentManager nests the page fragments inside this fragment.
        vp_container.adapter = FragmentAdapter(childFragmentManager, list as MutableList<AssortEntity>, isSelected)
    }

    // Appends "-categoryName-childValue" to the parent's selectedName, where the category is the
    // current tab's entry and a null name becomes "". For example, "Dog" with tab "Size" and value
    // "Small" becomes "Dog-Size-Small". The method also stores childId and dismisses the parent,
    // so it requires the parent fragment to be a TagsBottomDialogFragment.
    fun setCurrentItemValue(childValue: String, childId: Int) {//参数为文字
        val i = vp_container.currentItem
        val name = list?.get(i)?.name ?: ""
        (parentFragment as TagsBottomDialogFragment).selectedId = childId
        (parentFragment as TagsBottomDialogFragment).selectedName = (parentFragment as TagsBottomDialogFragment).selectedName.plus("-$name-$childValue")
        (parentFragment as TagsBottomDialogFragment).dismiss()
    }

    // Builds a new page fragment for each position on demand; titleList has the same order as the
    // tabs.
    private class FragmentAdapter(fm: FragmentManager, val titleList: List<AssortEntity>, var isSelected: Boolean) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return if (isSelected) {
                // A null childs list becomes an empty one, so the page still shows, just with no
                // items.
                val childs = titleList[position].childs ?: mutableListOf()
                SelectedGridFragment.newInstance(childs as ArrayList<AssortEntity.AssortDetailEntity>)
            } else {
                val children = titleList[position].children ?: mutableListOf()
                GridFragment.newInstance(children as ArrayList<AssortEntity.AssortDetailEntity>)
            }
        }

        override fun getCount(): Int {
            return titleList.size
        }

        /**
         * The tab title is the entry's name and can be null.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position].name
        }
    }

    override fun getPaddingView(): View? = null

}
