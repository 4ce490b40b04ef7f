/*
 * Fills a detail row's title, subtitle and price TextViews with fixed text, looking up each view
 * by id on every bind.
 */
package com.bririlor.petbook.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bririlor.petbook.R

class DetailItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupDate(){
        itemView.findViewById<TextView>(R.id.tvItemTitle).text = "咖啡"
        itemView.findViewById<TextView>(R.id.tvItemSubtitle).text = "06-20 15:23"
        itemView.findViewById<TextView>(R.id.tvItemPrice).text = "-10000"
    }
}
