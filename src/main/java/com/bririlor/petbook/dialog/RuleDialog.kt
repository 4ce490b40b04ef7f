/*
 * Shows a dialog with a title image and a numbered list of rule texts. The caller sets iconTitle
 * and rules before the view is created. onViewCreated then clears the container and adds one row
 * per rule, numbered from 1. Tapping the close frame dismisses the dialog.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.bririlor.petbook.R
import com.bririlor.petbook.widget.AlignTextView

import kotlinx.android.synthetic.main.dialog_rule.*

class RuleDialog : BaseDialog() {

    // A drawable resource id that is passed straight to setImageResource.
    var iconTitle = 0
    // Each string becomes one row, in list order.
    var rules: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_rule, null, false)
        view.findViewById<FrameLayout>(R.id.flClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivTitle.setImageResource(iconTitle)
        // Clearing the container first means a rebuilt view does not add the rows again.
        llRules.removeAllViews()
        rules.forEachIndexed { index, s ->
            val itemView = LayoutInflater.from(llRules.context).inflate(
                R.layout.view_rule_item,
                llRules,
                false
            )
            // Numbering is one-based, so rules ["A","B"] give the rows 1 A and 2 B.
            itemView.findViewById<TextView>(R.id.tvIndex).text = (index+1).toString()
            itemView.findViewById<AlignTextView>(R.id.tvDes).text = s
            llRules.addView(itemView)
        }
    }
}
