/*
 * Binds a list of RecordsEntity rows to item_flow_group views through FlowDetailHolder, with one
 * shared click listener. Each call to setData replaces the whole list and redraws every row. The
 * item count is 0 until the first list arrives.
 */
package com.bririlor.petbook.flows

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririlor.petbook.R
import com.bririlor.petbook.flows.bean.RecordsEntity

class FlowDetailAdapter(context: Context) : RecyclerView.Adapter<FlowDetailHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList: List<RecordsEntity>? = null
    private var clickEvent: IItemClickListener? = null

    /**
     * Each holder receives the listener when it is created, so set it before rows are built; a
     * later change does not reach existing holders.
     */
    fun setCallback(callback: IItemClickListener) {
        clickEvent = callback
    }

    fun setData(dataList: List<RecordsEntity>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlowDetailHolder {
        val view: View = layoutInflater.inflate(R.layout.item_flow_group, parent, false)
        return FlowDetailHolder(view, clickEvent)
    }

    override fun getItemCount(): Int = dataList?.size ?: 0

    override fun onBindViewHolder(holder: FlowDetailHolder, position: Int) {
        // dataList is non-null here, because getItemCount returns 0 while it is null.
        holder.setupData(dataList!![position])
    }
}
