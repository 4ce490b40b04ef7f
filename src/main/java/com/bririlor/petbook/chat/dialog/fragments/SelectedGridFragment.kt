/*
 * Shows a four-column grid of AssortDetailEntity entries that can be ticked, with one entry drawn
 * as a select-all check box. newInstance stores the list in the arguments, onCreate reads it back
 * and init attaches a GridAdapter holding it. The adapter picks a layout and holder per entry from
 * isCheckBox. Click handlers change isChecked on the entity objects themselves, then call
 * notifyDataSetChanged so every holder rebinds from that state.
 */
package com.bririlor.petbook.chat.dialog.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.bririlor.core.base.BaseFragment
import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import kotlinx.android.synthetic.main.fragment_grid.view.*
import kotlinx.android.synthetic.main.item_adapter_grid.view.*
import kotlinx.android.synthetic.main.item_adapter_grid_check.view.*

class SelectedGridFragment : BaseFragment() {

    var list: List<AssortEntity.AssortDetailEntity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the Bundle has no list under TAG_DATAS; init then leaves the adapter empty.
        list = arguments?.getParcelableArrayList<AssortEntity.AssortDetailEntity>(TAG_DATAS)
        if (list.isNullOrEmpty()) {
            return
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grid
    }

    // Dereferences view and context with !!, so it needs a created view and an attached fragment.
    override fun init() {
        val manager = GridLayoutManager(activity, 4)
        view!!.rv.layoutManager = manager

        val adapter = GridAdapter(context!!)
        view!!.rv.adapter = adapter
        if (list != null) {
            list?.let { adapter.setData(it) }
        }
    }

    override fun getPaddingView(): View? {
        return null
    }

    companion object {
        const val TAG_DATAS = "datas"
        fun newInstance(list: ArrayList<AssortEntity.AssortDetailEntity>): SelectedGridFragment {
            val fragment = SelectedGridFragment()
            val args = Bundle()
            args.putParcelableArrayList(TAG_DATAS, list)
            fragment.arguments = args
            return fragment
        }
    }

    // Common holder type so one adapter can return both layouts; the base bindData does nothing
    // and each subclass overrides it.
    open class BaseGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bindData(entity: AssortEntity.AssortDetailEntity?) {

        }
    }

    class GridAdapter(context: Context) : RecyclerView.Adapter<BaseGridHolder>() {

        var layoutInflater: LayoutInflater? = null

        companion object {
            /**
             * View-type codes produced by getItemViewType; onCreateViewHolder builds a
             * CheckItemHolder for every value other than TAG_NORMAL_ITEM.
             */
            const val TAG_CHECK_BTN = 4096
            const val TAG_NORMAL_ITEM = 4097
        }

        init {
            layoutInflater = LayoutInflater.from(context)
        }

        var dataList: List<AssortEntity.AssortDetailEntity>? = null
        fun setData(list: List<AssortEntity.AssortDetailEntity>) {
            dataList = list
            this.notifyDataSetChanged()
        }

        /**
         * An entry with isCheckBox true gives 4096 and the check layout; false gives 4097 and the
         * normal grid cell.
         */
        override fun getItemViewType(position: Int): Int {
            getItem(position)?.let {
                return if (it.isCheckBox) {
                    TAG_CHECK_BTN
                } else {
                    TAG_NORMAL_ITEM
                }
            }
            return TAG_NORMAL_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseGridHolder {
            if (TAG_NORMAL_ITEM == viewType) {
                val view = layoutInflater!!.inflate(R.layout.item_adapter_grid, parent, false)
                return GridItemHolder(view)
            } else {
                val view = layoutInflater!!.inflate(R.layout.item_adapter_grid_check, parent, false)
                return CheckItemHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return if (dataList != null) dataList!!.size else 0
        }

        private fun getItem(pos: Int): AssortEntity.AssortDetailEntity? {
            if (dataList != null) {
                dataList!![pos]?.let {
                    return it
                }
            }
            return null
        }

        override fun onBindViewHolder(holder: BaseGridHolder, position: Int) {
            val entity = getItem(position)
            entity?.let { item ->
                if (holder is CheckItemHolder) {
                    holder.bindData(item)
                    // The check box toggles every entry at once
                    holder.itemView.ck.setOnClickListener {
                        // isChecked is read after the box has toggled, so it is the new state.
                        val check = (it as CheckBox).isChecked
                        // The loop also sets the check-box entry itself, so it matches the box
                        // after rebinding.
                        for (data in dataList!!) {
                            data.isChecked = check
                        }
                        this.notifyDataSetChanged()
                    }
                } else {
                    // onCreateViewHolder only builds CheckItemHolder or GridItemHolder, so any
                    // holder reaching this branch is a GridItemHolder.
                    holder as GridItemHolder
                    holder.bindData(item)
                    holder.itemView.setOnClickListener {
                        item.isChecked = !item.isChecked
                        // The first entry is the "select all" check box
                        val all = getItem(0)!!
                        // With entries [all, a, b] and a already ticked, tapping b makes
                        // isAllSelected true and ticks all; tapping b again clears all.
                        all.isChecked = isAllSelected()
                        this.notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Checks every entry except index 0, the select-all slot. A list of zero or one entries
         * returns true because nothing is checked, while a null list returns false.
         */
        private fun isAllSelected(): Boolean {
            if (dataList == null) {
                return false
            }
            for (index in 0 until dataList!!.size) {
                if (index == 0) {
                    continue
                }
                if (!dataList!![index].isChecked)
                    return false
            }
            return true
        }

    }

    class CheckItemHolder(itemView: View) : BaseGridHolder(itemView) {

        override fun bindData(entity: AssortEntity.AssortDetailEntity?) {
            if (entity == null) {
                return
            }
            // Only the box state is bound; this layout has no image or name.
            itemView.ck.isChecked = entity.isChecked
        }
    }

    class GridItemHolder(itemView: View) : BaseGridHolder(itemView) {
        override fun bindData(entity: AssortEntity.AssortDetailEntity?) {
            if (entity == null) {
                return
            }
            ImageLoader.load(entity.image_x2, itemView.ivIcon)
            itemView.tvName.text = entity.name
            // The tick mark shows only while the entry is selected, and it is hidden again once
            // the entry is cleared.
            itemView.ivCheck.visibility = if (entity.isChecked) View.VISIBLE else View.GONE
        }
    }
}
