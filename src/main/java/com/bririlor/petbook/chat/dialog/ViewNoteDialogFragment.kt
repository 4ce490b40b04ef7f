/*
 * Shows the dialog_view_note layout in a window whose background is made transparent, so only the
 * layout's own shapes show.
 */
package com.bririlor.petbook.chat.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bririlor.petbook.R

/**
 * Explains the unmatched-category note of a category card; one button closes it.
 */
class ViewNoteDialogFragment : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cleared before inflating, so no default window frame shows behind the layout.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_view_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // tvNoteClose is the only control wired here.
        view.findViewById<TextView>(R.id.tvNoteClose).setOnClickListener { dismiss() }
    }
}
