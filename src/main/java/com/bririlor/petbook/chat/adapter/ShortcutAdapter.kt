/*
 * Shows a list of shortcut strings. setData replaces the whole list and refreshes every row; each
 * holder is created with the current itemEvent and bound with one string.
 */
package com.bririlor.petbook.chat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bririlor.petbook.R

class ShortcutAdapter(context: Context) :
    RecyclerView.Adapter<ShortcutHolder>() {
    /**
     * Null until setData is called; the count is then 0.
     */
    private var dataList: List<String>? = null

    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var itemEvent: IRecycleItemEvent? = null
    /**
     * The callback is handed over when a holder is created, so holders created before this call
     * keep the earlier value.
     */
    fun setItemCallback(event: IRecycleItemEvent) {
        itemEvent = event
    }
    fun setData(list: List<String>) {
        dataList = list
        // A full refresh is needed because the list is swapped as a whole, with no item-level
        // diff.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutHolder {
        val itemView = layoutInflater!!.inflate(R.layout.item_chat_shortcut, parent, false)
        return ShortcutHolder(itemView, itemEvent)
    }

    override fun getItemCount(): Int = dataList?.size ?: 0

    override fun onBindViewHolder(holder: ShortcutHolder, position: Int) {
        val data = dataList?.get(position) ?: ""
        holder.bindData(data)
    }
}
