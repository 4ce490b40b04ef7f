/*
 * Shows medal groups in a RecyclerView. setData stores the list and triggers a full rebind.
 * onBindViewHolder fills each row's title and owned count, then fills a flow layout with one
 * inflated image-and-label view per medal. Child views are looked up by id on every bind, because
 * the view holder keeps no references to them.
 */
package com.bririlor.petbook.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.MedalsEntity
import com.bririlor.petbook.widget.FlowColumnLayout

class MedalsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setData is called; while it is null the adapter reports zero rows.
     */
    private var items: MutableList<MedalsEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_medals_item, parent, false)
        return MedalsVH(view)
    }

    override fun getItemCount(): Int {
        return if (items != null) return items!!.size else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val medals = if (items != null) items!![i] else null
        val itemView = viewHolder.itemView

        itemView.findViewById<TextView?>(R.id.tvTitle)?.run {
            text = medals?.name ?: ""
        }
        // The count and tvGet views are enabled only when medals_owned is non-zero, with a missing
        // count treated as 0. For example, 3 owned enables both views and 0 disables both.
        val tvCount = itemView.findViewById<TextView?>(R.id.tvCount)
        tvCount?.run {
            val count = medals?.medals_owned ?: 0
            text = "${medals?.medals_owned}枚"
            this.isEnabled = count != 0
        }

        itemView.findViewById<TextView?>(R.id.tvGet)?.run {
            val count = medals?.medals_owned ?: 0
            this.isEnabled = count != 0
        }

        // 画勋章
        itemView.findViewById<FlowColumnLayout?>(R.id.fclMedals)?.run {
            // A recycled row still holds the previous group's medal views, so they are cleared
            // before this group's medals are added.
            removeAllViews()
            if (medals != null && medals.medals != null) {
                medals.medals!!.forEach {
                    val view = LayoutInflater.from(context).inflate(R.layout.view_medals_image_item, this, false)
                    ImageLoader.load(it.image, view.findViewById<ImageView>(R.id.ivMedalsPhoto))
                    view.findViewById<TextView>(R.id.tvMedalsDes).run {
                        this.text = it.name
                        // Each medal label's enabled state follows that medal's own owned flag,
                        // independent of the group count.
                        this.isEnabled = it.owned
                    }

                    addView(view)
                }
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to it appear only after
     * another notify call.
     */
    fun setData(items: MutableList<MedalsEntity>?) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class MedalsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
