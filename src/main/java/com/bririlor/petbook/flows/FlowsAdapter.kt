/*
 * Adapts a two-level list of record groups and their child records to the expandable RecyclerView
 * base adapter. The base class gets row views from getGroupView and getChildView and wraps them
 * with createRealViewHolder. It then calls the matching bind method with the group or child data.
 * Each bind method writes name, count and sum into fixed view ids and sets a font from app assets
 * on the sum field. canExpandAll answers false to the base adapter.
 */
package com.bririlor.petbook.flows

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.flows.bean.RecordBean
import com.bririlor.petbook.flows.bean.RecordsEntity

import drawthink.expandablerecyclerview.adapter.BaseRecyclerViewAdapter
import drawthink.expandablerecyclerview.bean.RecyclerViewData

class FlowsAdapter(
    context: Context,
    datas: List<RecyclerViewData<RecordsEntity, RecordBean>>
) : BaseRecyclerViewAdapter<RecordsEntity, RecordBean, FlowsViewHolder>(context, datas) {

    /**
     * Built once from the constructor context and shared by both inflate methods.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun createRealViewHolder(ctx: Context?, view: View?, viewType: Int): FlowsViewHolder {
        // Both arguments are forced non-null, so a null context or view from the base adapter
        // throws here.
        return FlowsViewHolder(ctx!!, view!!, viewType)
    }

    override fun getGroupView(parent: ViewGroup?): View {
        // attachToRoot is false because the RecyclerView attaches the row itself, but parent is
        // still passed so the root's layout params are applied.
        return layoutInflater.inflate(R.layout.item_flow_group,parent,false)
    }

    override fun onBindChildpHolder(
        holder: FlowsViewHolder?,
        groupPos: Int,
        childPos: Int,
        position: Int,
        childData: RecordBean?
    ) {
        childData?.let {
            // The `!!` here smart-casts holder, which is why the later holder uses need no null
            // check.
            ImageLoader.load(it.icon,holder?.itemView!!.findViewById<ImageView>(R.id.ivChildIcon))
            holder.itemView.findViewById<TextView>(R.id.tvChildTitle).text = it.name
            // The count gets a unit suffix, e.g. a count of 3 shows as "3笔".
            holder.itemView.findViewById<TextView>(R.id.tvChildCount).text = "${it.count}笔"
            val typeface = Typeface.createFromAsset(holder.itemView.context.assets, "fonts/dinpro.ttf")
            holder.itemView.findViewById<TextView>(R.id.tvChildSum).typeface = typeface
            holder.itemView.findViewById<TextView>(R.id.tvChildSum).text = it.sum
        }

    }

    override fun onBindGroupHolder(
        holder: FlowsViewHolder?,
        groupPos: Int,
        position: Int,
        groupData: RecordsEntity?
    ) {
        groupData?.let {
            holder?.itemView!!.findViewById<TextView>(R.id.tvGroupTitle).text = it.name
            // Safe-call lookup, so a group layout without this id simply skips the count.
            holder.itemView.findViewById<TextView>(R.id.tvGroupCount)?.let { t->
                t.text = "${it.count}笔"
            }
            // Same asset font as the child sum, so group and child sums look alike.
            val typeface = Typeface.createFromAsset(holder.itemView.context.assets, "fonts/dinpro.ttf")
            holder.itemView.findViewById<TextView>(R.id.tvGroupSum)?.typeface = typeface
            holder.itemView.findViewById<TextView>(R.id.tvGroupSum)?.text = it.sum
        }

    }

    override fun canExpandAll(): Boolean {
        return false
    }

    override fun getChildView(parent: ViewGroup?): View {
        return layoutInflater.inflate(R.layout.item_flow_child,parent,false)
    }
}
