/*
 * Fills one row with a record's name, its count followed by 笔, and its sum in a font loaded from
 * assets. A click on the row passes the same entity to the listener supplied by the adapter.
 */
package com.bririlor.petbook.flows

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bririlor.petbook.R
import com.bririlor.petbook.flows.bean.RecordsEntity

class FlowDetailHolder(
    itemView: View,
    var listener: IItemClickListener?
) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * A null entity leaves the row unchanged. Inside run, this is the entity, so a click reports
     * the record that was bound last. The font is loaded again on every bind.
     */
    fun setupData(entity: RecordsEntity?) {
        entity?.run {
            val tvTitle = itemView.findViewById<TextView>(R.id.tvGroupTitle)
            tvTitle.text = name
            val tvCount = itemView.findViewById<TextView>(R.id.tvGroupCount)
            tvCount?.text = "${count}笔"
            val mFaceTypeface = Typeface.createFromAsset(itemView.context.assets, "fonts/dinpro.ttf")
            val tvSum = itemView.findViewById<TextView>(R.id.tvGroupSum)
            tvSum?.typeface = mFaceTypeface
            tvSum?.text = sum
            itemView.setOnClickListener {
                listener?.onItemClick(this)
            }
        }
    }
}
