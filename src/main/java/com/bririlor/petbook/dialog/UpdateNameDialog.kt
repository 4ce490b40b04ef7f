/*
 * Rename dialog whose title, current name and icon are filled from the fields once the view
 * exists, and confirming hands the typed text to the caller.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R

class UpdateNameDialog : BaseDialog() {
    var title: String = "换个新名字吧！"
    var iconTitle: String = ""
    var name = ""
    var onEnterClickListener: View.OnClickListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_update_name, null, false)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            this@UpdateNameDialog.dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            // The typed text travels in the button's tag, so the listener reads view.tag.
            // Confirming does not dismiss and leaves that to the listener, while cancel closes the
            // dialog.
            it.tag = view.findViewById<EditText>(R.id.etName).text.toString()
            onEnterClickListener?.onClick(it)
        }
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields are read here, after onCreateView has returned the view, so this.view is
        // non-null.
        this.view!!.findViewById<TextView>(R.id.tvTitle).text = title
        this.view!!.findViewById<EditText>(R.id.etName).setText(name)
        ImageLoader.load(iconTitle,this.view!!.findViewById<ImageView>(R.id.ivTitle))
    }
}
