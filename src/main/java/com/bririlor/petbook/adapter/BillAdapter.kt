/*
 * Shows a flat, mixed list in which each Bill becomes a day title row (date, revenue, expense) and
 * every other element becomes a swipeable Record row. getItemViewType chooses the layout from each
 * element's runtime type, and onBindViewHolder casts the element to match. setData swaps in the
 * whole list. All Record rows pass their slide open/close events to one shared SlideManager.
 * Deleting a row removes its Record from the list, notifies the RecyclerView, and then calls
 * onItemDeleteListener.
 */
package com.bririlor.petbook.adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.Bill
import com.bririlor.petbook.entity.Record
import com.bririlor.petbook.widget.SlideLayout
import com.bririlor.petbook.widget.SlideManager

import kotlinx.android.synthetic.main.view_bill_item.view.*
import kotlinx.android.synthetic.main.view_bill_title.view.*

class BillAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: ArrayList<Any?>? = null

    // View-type codes. getItemViewType returns TITLE for a Bill and ITEM for anything else, null
    // included.
    private var TITLE = 0
    private val ITEM = 1

    private var slideManager = SlideManager();

    var onItemClickListener:View.OnClickListener?=null;
    var onItemDeleteListener:View.OnClickListener?=null;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TITLE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_bill_title, parent, false)
            return BillTitleVH(view)
        }else{
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_bill_item, parent, false)
            return BillItemVH(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val item = items?.get(i)
        if (viewHolder is BillItemVH) {
            item as Record
            // Collapses the slide layout before rebinding, so a recycled row does not keep the
            // open state of the row it showed before.
            viewHolder.itemView.sl.setOpen(false,false)
            // The row tag holds the Record, so the click and delete callbacks can tell which entry
            // was touched.
            viewHolder.itemView.tag = item
            // The bound position is kept only as a fallback for when the Record is no longer found
            // in the list.
            viewHolder.itemView.flDel.tag = i
            viewHolder.itemView.run {
                // The category name plus a space comes first, then the note in the fixed font
                // colour. With category "Food" and note "kibble" this gives "Food " followed by
                // the coloured "kibble". With no category name, only the note is shown.
                tvName.text = Html.fromHtml(
                    "${item?.category?.name?.let { "${item.category?.name} " } ?:""}<font color='#ADADAD'>${item?.note  ?:""}</font>")
                tvValue.text = item?.mathematical_amount
                val url = item?.category?.image_x2
                ImageLoader.load(url, ivIcon)
            }
        }else if (viewHolder is BillTitleVH) {
            (item as Bill).run {
                viewHolder.itemView.run {
                    tvDate.text = item.day
                    tvSr.text = item.revenue
                    tvZc.text = item.expense
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (items?.get(position) is Bill) TITLE else ITEM
    }

    // The list is kept by reference, not copied, so a row deletion also removes the element from
    // the caller's list.
    fun setData(items: ArrayList<Any?>?) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class BillItemVH(itemview: View) : RecyclerView.ViewHolder(itemview) {
        init {
            // Listeners are attached once per holder here, not on each bind, and they read the
            // current row from the view tags.
            itemview.sl.setOnStateChangeListener (object: SlideLayout.OnStateChangeListener{
                override fun onChange(slideLayout: SlideLayout?, isOpen: Boolean) {
                    slideManager.onChange(slideLayout, isOpen)
                }
                override fun closeAll(slideLayout: SlideLayout?): Boolean {
                    return slideManager.closeAll(slideLayout)
                }
            })
            itemview.flDel.setOnClickListener {
                itemview.sl.setOpen(false,true)
                // the position bound into the tag goes stale once earlier rows are removed
                val position = items?.indexOf(itemview.tag) ?: -1
                items?.remove(itemview.tag)
                // The Record is removed before the notify so getItemCount already matches. If the
                // Record sat at index 3, this calls notifyItemRemoved(3).
                notifyItemRemoved(if (position >= 0) position else it.tag as Int)
                // The callback gets the row view, and its tag still holds the removed Record.
                onItemDeleteListener?.onClick(itemview)
            }
            itemview.flItem.setOnClickListener {
                onItemClickListener?.onClick(itemview)
            }
        }
    }

    inner class BillTitleVH(itemview: View) : RecyclerView.ViewHolder(itemview)
}
