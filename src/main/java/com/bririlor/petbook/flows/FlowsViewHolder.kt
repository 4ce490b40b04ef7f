/*
 * Holder for both row kinds of the flow list. It gives the base holder the container ids that mark
 * a row's child and group parts.
 */
package com.bririlor.petbook.flows

import android.content.Context
import android.view.View

import com.bririlor.petbook.R

import drawthink.expandablerecyclerview.holder.BaseViewHolder

class FlowsViewHolder(context: Context, itemView: View, viewType: Int) : BaseViewHolder(context, itemView, viewType) {

    override fun getChildViewResId(): Int {
        return R.id.llChild
    }

    override fun getGroupViewResId(): Int {
        return R.id.llGroup
    }
}
