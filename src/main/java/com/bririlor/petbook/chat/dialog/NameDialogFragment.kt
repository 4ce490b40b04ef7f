/*
 * Shows an open dialog that asks for a name, with optional button labels and callbacks that are
 * set before showing. The OK button passes the trimmed, non-empty text to INameCallback and
 * dismisses the dialog, while blank text keeps the dialog open. Cancel calls the optional listener
 * with the tapped view and then dismisses. setupView is open so that subclasses can change the
 * layout after this wiring is done.
 */
package com.bririlor.petbook.chat.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririlor.core.utils.SPUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.User
import kotlinx.android.synthetic.main.dialog_name.*

open class NameDialogFragment : BaseDialog() {

    var OkClickEvent: INameCallback? = null
    var cancelClickEvent: View.OnClickListener? = null

    var okBtnStr: String? = null
    var cancelBtnStr: String? = null

    // Read only once, in setupView, so it must be set before the view is created.
    var showHint = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    open fun setupView() {
        if(showHint) {
            run {
                // Reads the user stored under "KEY_USER"; a missing user or a null username falls
                // back to a fixed default hint.
                val user: User? = SPUtil.getObject("KEY_USER", User::class.java)
                tvDialogEdit.hint = user?.username ?:"主人"
            }
        }

        // A null or empty label keeps the text set in the layout.
        if(!TextUtils.isEmpty(okBtnStr))
            tvDialogBtnOk.text = okBtnStr
        if(!TextUtils.isEmpty(cancelBtnStr))
            tvDialogBtnCancel.text = cancelBtnStr

        tvDialogBtnOk.setOnClickListener {
            val userName: String = tvDialogEdit.text.trim().toString()
            if (TextUtils.isEmpty(userName)){
                return@setOnClickListener
            }
            // With no callback set, OK still dismisses the dialog and the name is dropped.
            OkClickEvent?.let {
                it.callback(userName)
            }
            dismiss()
        }
        tvDialogBtnCancel.setOnClickListener { view ->
            cancelClickEvent?.let {
                it.onClick(view)
            }
            dismiss()
        }
    }

    // Passing null for btnName keeps the layout's default label while still setting the callback.
    fun setPostiveBtn(btnName: String?, clickEvent: INameCallback): NameDialogFragment{
        this.okBtnStr = btnName
        this.OkClickEvent = clickEvent
        return this
    }
    fun setNegativeBtn(btnName: String?, clickEvent: View.OnClickListener): NameDialogFragment{
        this.cancelBtnStr = btnName
        this.cancelClickEvent = clickEvent
        return this
    }

    interface INameCallback{
        fun callback(name: String)
    }

}
