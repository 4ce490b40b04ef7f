/*
 * RecyclerView adapter whose row count follows the list passed to setData. Each row is inflated
 * from item_type_detail and filled by DetailItemHolder.setupDate, which takes no item, so only the
 * list's size reaches the rows.
 */
package com.bririlor.petbook.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bririlor.petbook.R

class DetailItemAdapter(context: Context) : RecyclerView.Adapter<DetailItemHolder>() {

    private val mLayoutInflater = LayoutInflater.from(context)
    private var dataList: List<String>? = null

    /**
     * Replacing the list redraws every row through notifyDataSetChanged.
     */
    fun setData(list: List<String>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailItemHolder {
        return DetailItemHolder(mLayoutInflater.inflate(R.layout.item_type_detail, parent, false))
    }

    override fun getItemCount(): Int {
        // Zero rows until setData is first called.
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: DetailItemHolder, position: Int) {
        holder.setupDate()
    }
}
