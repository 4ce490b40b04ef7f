package com.bririlor.petbook.chat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bririlor.petbook.R

class ShortcutAdapter(context: Context) :
    RecyclerView.Adapter<ShortcutHolder>() {
    /**
     * Null until setDate is called; the count is then 0.
     */
    private var dateList: List<String>? = null

    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var itemEvent: IRecycleItemEvent? = null
    fun setItemCallback(event: IRecycleItemEvent) {
        itemEvent = event
    }
    fun setDate(list: List<String>) {
        dateList = list
        // Replaces the list as given and redraws every row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ShortcutHolder {
        val itemView = layoutInflater!!.inflate(R.layout.item_chat_shortcut, p0, false)
        // The callback is read when the holder is created, so call setItemCallback before the list
        // first lays out.
        return ShortcutHolder(itemView, itemEvent)
    }

    override fun getItemCount(): Int = dateList?.size ?: 0

    override fun onBindViewHolder(p0: ShortcutHolder, p1: Int) {
        // An empty string is bound if the list is missing.
        val data = dateList?.get(p1) ?: ""
        p0.bindDate(data)
    }
}
