package com.bririlor.petbook.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class ShortcutHolder(itemView: View, var event: IRecycleItemEvent?) : RecyclerView.ViewHolder(itemView) {

    fun bindData(str: String = "") {
        // itemView must be a TextView; any other view type throws ClassCastException.
        (itemView as TextView).text = str
        itemView.setOnClickListener {
            event?.onItemClick(str)
        }
    }

}
