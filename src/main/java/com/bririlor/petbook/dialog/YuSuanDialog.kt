package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.bririlor.petbook.R

class YuSuanDialog : BaseDialog() {

    var onEnterClickListener: View.OnClickListener? = null

    var title: String = ""
    var des: String = ""
    var hint: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view  = inflater.inflate(R.layout.dialog_yusuan, null, false)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
          // Dismissing with state loss allowed avoids an exception when cancel is tapped after the
          // host has saved its state.
          dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener{
            // The entered text is passed to the listener as the clicked view's tag
            // Reads the field at click time, so the listener sees whatever is typed then; an empty
            // field yields an empty string, never null.
            it.tag = view.findViewById<EditText>(R.id.etYu).text.toString()

            onEnterClickListener?.onClick(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // title, des and hint must be set before the dialog is shown; they are copied into the
        // views only once, here, so later changes are not displayed.
        this.view!!.findViewById<TextView>(R.id.tvTitle).text = title
        this.view!!.findViewById<TextView>(R.id.tvDes).text = des

        this.view!!.findViewById<EditText>(R.id.etYu).hint = hint
    }
}
