/*
 * Confirmation dialog with a message, a cancel button that only closes it, and an ok button that
 * runs an optional listener and then closes. The chained setters store the message and listener,
 * and setupView applies them once the view is created.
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
import android.widget.TextView
import com.bririlor.petbook.R

class TaggingDialogFragment : BaseDialog() {

    private var dialogContent: String? = null

    private var okBtnStr: String? = null
    private var cancelBtnStr: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the window background leaves only the layout's own drawing visible.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_tagging, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {

        // A null or empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(dialogContent)) {
            var tvDialogContent = view!!.findViewById<TextView>(R.id.tvContent)
            tvDialogContent.setText(dialogContent)
        }

        selectedView()
    }

    private fun selectedView() {
        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener{
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvOk).setOnClickListener{
            okClickEvent?.onClick(it)
            dismiss()
        }
    }

    var okClickEvent : View.OnClickListener ? = null

    fun setDialogMsg(msg : String) : TaggingDialogFragment{
        this.dialogContent = msg
        return this
    }

    /**
     * The event may be null, in which case ok only closes the dialog.
     */
    fun setOkBtn(okStr : String = "",event : View.OnClickListener ?) : TaggingDialogFragment{
        this.okBtnStr = okStr
        this.okClickEvent = event

        return this
    }

}
