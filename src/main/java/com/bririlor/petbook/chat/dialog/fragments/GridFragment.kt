/*
 * Shows a four-column grid of AssortDetailEntity entries passed in through fragment arguments, and
 * reports a tapped entry's name and id to the parent TabFragment through setCurrentItemValue.
 * newInstance packs the list into a Bundle under TAG_DATAS, onCreate reads it back, and init
 * builds the GridAdapter, wires its listener and hands it the list. Each bound row gets a click
 * handler that looks its entry up again by position and passes it to the listener.
 */
package com.bririlor.petbook.chat.dialog.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririlor.core.base.BaseFragment
import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import kotlinx.android.synthetic.main.fragment_grid.view.*
import kotlinx.android.synthetic.main.item_adapter_grid.view.*

class GridFragment : BaseFragment() {

    // Filled in onCreate from the arguments; stays null when the Bundle has no list under
    // TAG_DATAS.
    var list: List<AssortEntity.AssortDetailEntity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty list still reaches init, which then shows an empty grid.
        list = arguments?.getParcelableArrayList<AssortEntity.AssortDetailEntity>(TAG_DATAS)
        if (list.isNullOrEmpty()) {
            return
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grid
    }

    // Uses view!! and context!!, so this must run while the fragment has a created view and is
    // attached.
    override fun init() {
        val manager = GridLayoutManager(activity, 4)
        view!!.rv.layoutManager = manager
        val adapter = GridAdapter(context!!)
        adapter.setListener(object : GridFragment.IItemListener<AssortEntity.AssortDetailEntity> {
            // The parent fragment must be a TabFragment; any other parent makes this cast throw
            // ClassCastException.
            override fun onItemClick(value: AssortEntity.AssortDetailEntity, pos: Int) {
                (parentFragment as TabFragment).setCurrentItemValue(value.name, value.id)
            }

        })
        view!!.rv.adapter = adapter

        // With a null list the adapter keeps dataList null and getItemCount reports 0 rows.
        if (list != null) {
            list?.let { adapter.setData(it) }
        }
    }

    override fun getPaddingView(): View? {
        return null
    }

    companion object {
        const val TAG_DATAS = "datas"
        fun newInstance(list: ArrayList<AssortEntity.AssortDetailEntity>): GridFragment {
            val fragment = GridFragment()
            val args = Bundle()
            args.putParcelableArrayList(TAG_DATAS, list)
            fragment.arguments = args
            return fragment
        }

    }

    class GridAdapter(context: Context) : RecyclerView.Adapter<GridItemHolder>() {
        var layoutInflater: LayoutInflater? = null

        init {
            layoutInflater = LayoutInflater.from(context)
        }

        private var listener: IItemListener<AssortEntity.AssortDetailEntity>? = null
        var dataList: List<AssortEntity.AssortDetailEntity>? = null
        fun setData(list: List<AssortEntity.AssortDetailEntity>) {
            dataList = list
            this.notifyDataSetChanged()
        }

        public fun setListener(event: IItemListener<AssortEntity.AssortDetailEntity>) {
            listener = event
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemHolder {
            val view = layoutInflater!!.inflate(R.layout.item_adapter_grid, parent, false)
            return GridItemHolder(view)
        }

        override fun getItemCount(): Int {
            // A null dataList counts as zero rows, so RecyclerView never binds or asks for an
            // item.
            return if (dataList != null) dataList!!.size else 0
        }

        /**
         * Returns null only when dataList is null; an index outside the list throws from the list
         * lookup.
         */
        private fun getItem(pos: Int): AssortEntity.AssortDetailEntity? {
            if (dataList != null) {
                dataList!![pos]?.let {
                    return it
                }

            }
            return null
        }

        override fun onBindViewHolder(holder: GridItemHolder, position: Int) {
            holder.bindData(getItem(position))
            // The listener is read when the click happens, so calling setListener after binding
            // still takes effect.
            holder.itemView.setOnClickListener {
                listener?.let {
                    val entity = getItem(position)!!
                    it.onItemClick(entity, position)
                }
            }
        }

    }

    class GridItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null entity returns without touching the views.
         */
        fun bindData(entity: AssortEntity.AssortDetailEntity?) {
            if (entity == null) {
                return
            }
            ImageLoader.load(entity.image_x2, itemView.ivIcon)
            itemView.tvName.text = entity.name
        }
    }

    // Declared contravariant, so a listener for a supertype of T is accepted where one for T is
    // expected.
    interface IItemListener<in T> {
        fun onItemClick(value: T, pos: Int)
    }
}
