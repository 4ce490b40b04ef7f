/*
 * Shows a confirmation dialog with styled content text and cancel and enter buttons. The caller
 * sets content and the two optional listeners before the view is created, because content is
 * copied into the view only in onCreateView. Each button first dismisses the dialog and then runs
 * its listener with the tapped view.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bririlor.petbook.R

class SettingYsSuccessDialog : BaseDialog() {
    var onCanceListener: View.OnClickListener ?= null
    var onEnterListener:View.OnClickListener ?= null
    /**
     * Read once, when the view is created. Changes made after that are not shown.
     */
    var content: Spanned ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_ys_success, null, false)
        view.findViewById<TextView>(R.id.tvContent).text = content
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener always acts on a
            // dialog that is already closing.
            dismissAllowingStateLoss()
            onCanceListener?.onClick(it)
        }
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            dismissAllowingStateLoss()
            onEnterListener?.onClick(it)
        }
        return view

    }
}
