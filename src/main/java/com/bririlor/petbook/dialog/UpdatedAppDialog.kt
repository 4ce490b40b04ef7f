/*
 * Version update prompt that shows the version, size and HTML release notes, with an optional
 * forced mode. setupDate stores the values and returns the dialog for chaining. setupView reads
 * those values once the view exists, and onStart sizes the window and applies cancelability. For
 * this reason setupDate must run before the dialog is shown.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.petbook.R

/**
 * 版本更新弹窗
 */
class UpdatedAppDialog : BaseDialog() {

    interface IUpdatedCallback {
        fun onUpdate()
    }

    var content: String? = null
    var versionCode: String? = null
    var size: String? = null
    /**
     * When true, the close icon is hidden and back or outside taps cannot cancel, which leaves the
     * update button as the way out.
     */
    var forceUpdated: Boolean = false
    var updatedCallback: IUpdatedCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_updated_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            // The width is 80 percent of the screen width, for example 864 px on a 1080 px screen.
            params.width = (AndroidUtil.getScreenSize().x * 0.8).toInt()
            window.attributes = params
            dialog.setCancelable(!forceUpdated)
            dialog.setCanceledOnTouchOutside(!forceUpdated)
        }
    }

    private fun setupView() {
        view!!.findViewById<TextView>(R.id.tvVersion).text = "版本号：$versionCode"
        view!!.findViewById<TextView>(R.id.tvSize).text = "版本大小：$size"
        view!!.findViewById<TextView>(R.id.tvUpdatedContent).text = Html.fromHtml(content)
        view!!.findViewById<TextView>(R.id.tvUpdateBtn).setOnClickListener {
            updatedCallback?.onUpdate()
            // The callback runs before dismissal, and the dialog closes even in forced mode.
            dismiss()
        }
        if (!forceUpdated) {
            view!!.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                dismiss()
            }
        } else {
            view!!.findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        }
    }

    fun setupDate(versionCode: String, appSize: String, updatedContent: String, forceUpdated: Boolean, call: IUpdatedCallback): UpdatedAppDialog {
        this.versionCode = versionCode
        this.size = appSize
        this.content = updatedContent
        this.forceUpdated = forceUpdated
        this.updatedCallback = call
        // Returning this lets the call be chained straight into show.
        return this
    }
}
