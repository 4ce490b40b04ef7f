/*
 * Two-button confirmation dialog whose message and button labels come from the fields, which are
 * read once when the view is created, so they must be set before showing.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bririlor.petbook.R

class TipsDialog : BaseDialog() {
    var onEnterListener: View.OnClickListener? = null
    var onCanceListener: View.OnClickListener? = null
    var content = ""
    var cancel = ""
    var enter = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_tips, null, false)
        view.findViewById<TextView>(R.id.tvContent).text = content
        view.findViewById<TextView>(R.id.tvCancel).text = cancel
        view.findViewById<TextView>(R.id.tvEnter).text = enter
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            this@TipsDialog.dismissAllowingStateLoss()
            // Each button dismisses first and then calls its optional listener with the clicked
            // TextView, so a null listener just closes the dialog.
            onCanceListener?.onClick(it)
        }
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            this@TipsDialog.dismissAllowingStateLoss()
            onEnterListener?.onClick(it)
        }
        return view
    }
}
