/*
 * DialogFragment base that inflates setLayoutId(), passes the view to initAndSetupView, and in
 * onStart positions and sizes the window. An optional IDialogDismiss is told of each dismissal
 * after the base handling runs.
 */
package com.bririlor.petbook.chat.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bririlor.petbook.R

/**
 * Dialog pinned to the bottom of the screen at full width; subclasses give the layout and set up
 * its views.
 */
abstract class BaseBottomDialogFragment : DialogFragment() {

    /**
     * Null until setDialogDismiss is called; a later call replaces the earlier listener.
     */
    private var dialogDismiss: IDialogDismiss? = null

    abstract fun setLayoutId(): Int

    abstract fun initAndSetupView(view: View?)

    /**
     * Subclasses return false to keep the dialog open when the user taps outside it.
     */
    open fun touchOutsideCancelable(): Boolean = true

    fun setDialogDismiss(dismiss: IDialogDismiss) {
        this.dialogDismiss = dismiss
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAndSetupView(view)
    }

    override fun onStart() {
        // Set before the base shows the dialog, so it opens at the bottom already.
        dialog?.let {
            it.setCanceledOnTouchOutside(touchOutsideCancelable())
            it.window?.let { window ->
                val params = window.attributes
                params.gravity = Gravity.BOTTOM
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                params.windowAnimations = R.style.BottomDialogAnimStyle
                // The attributes are assigned back, since the window only applies parameters set
                // through this call.
                window.attributes = params
            }
        }
        super.onStart()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dialogDismiss?.onDismiss()
    }

    interface IDialogDismiss {
        fun onDismiss()
    }
}
