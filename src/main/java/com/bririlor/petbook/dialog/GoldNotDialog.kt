/*
 * Shows a fixed-content dialog from dialog_gold_not with an enter button and a close icon. The
 * enter button first runs the optional onEnterClickListener and then dismisses the dialog. The
 * close icon only dismisses it.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.petbook.R

class GoldNotDialog : BaseDialog() {

    /**
     * Set this before the user taps enter. When it is null, tapping enter just dismisses the
     * dialog.
     */
    var onEnterClickListener : View.OnClickListener ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gold_not, null, false)
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            // The listener runs before the dismissal, and it receives the tapped enter view.
            onEnterClickListener?.onClick(it)
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



    }
}
