/*
 * Frameless dialog base: outside taps don't cancel it, onStart makes its window transparent and
 * 85% of the screen width, and show commits even after state is saved. Dismissing with state loss
 * also asks a BaseActivity host to hide the keyboard.
 */
package android.support.v4.app

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.bririlor.core.R
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.utils.AndroidUtil

open class BaseDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the dialog is built, so the dialog takes the theme; a subclass may still set
        // its own in onCreateDialog.
        setStyle(STYLE_NO_FRAME, R.style.ProgressDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window.attributes
            // For example, on a 1080 px wide screen, 1080 * 0.85 gives 918 px.
            layoutParams.width = (AndroidUtil.getScreenSize().x * 0.85).toInt()
            window.attributes = layoutParams
        }
    }

    /**
     * The class sits in DialogFragment's package so it can set the package-private mDismissed and
     * mShownByMe flags. With a null manager the flags still change, but nothing is added.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        mDismissed = false
        mShownByMe = true
        if (manager != null) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }

    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        activity.let {
            if (it is BaseActivity) {
                it.hideSoftKeyboard()
            }
        }
    }

    /**
     * False when no dialog exists yet, or none exists any more.
     */
    val isShow: Boolean
        get() = dialog?.isShowing ?: false
}
