/*
 * Shows a dialog with an optional title image loaded from a string source and a body text. The
 * caller sets iconTitle and text before the view is created, and onViewCreated copies them into
 * the layout. Both the enter button and the close icon dismiss the dialog, and no other action
 * runs.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R

import kotlinx.android.synthetic.main.dialog_gift.*
import kotlinx.android.synthetic.main.dialog_gift.view.*

class GiftDialog : BaseDialog() {
    // The source passed to ImageLoader. When it is empty, loading is skipped and ivTitle keeps
    // whatever the layout defines.
    var iconTitle = ""
    var text = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gift, null, false)
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        view.findViewById<TextView>(R.id.tvEnter).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!TextUtils.isEmpty(iconTitle)) {
            ImageLoader.load(iconTitle, ivTitle)
        }

        view.tvText.text = text
    }
}
