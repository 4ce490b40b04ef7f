/*
 * Popup menu with three text entries. A click on one reports FLAG_ERROR, FLAG_TAGS or FLAG_EDIT to
 * the callback set through setCallback, then dismisses the popup. The init block inflates
 * popup_chat_account and pads its right side by a fifth of the screen width. It sizes the popup to
 * its content and gives it a transparent background, focus and outside touch, so a touch outside
 * closes it. On API 24 and up, showAsDropDown places the popup at the anchor's bottom-left corner
 * by hand.
 */
package com.bririlor.petbook.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.petbook.R

class ChatAccountPopup(context: Context) : PopupWindow(context) {
    companion object {
        const val FLAG_ERROR = 256
        const val FLAG_TAGS = 257
        const val FLAG_EDIT = 258
    }

    /**
     * While this is null, a click only dismisses the popup.
     */
    var mCallback: IPopupCallback? = null
    fun setCallback(call: IPopupCallback){
        mCallback = call
    }
    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.popup_chat_account,null)
        contentView = inflate
        val screenWidth = AndroidUtil.getScreenSize().x
        // For example, a screen 1080 px wide gives a right padding of 216 px.
        val rightPadding = screenWidth.toDouble() * 0.2
        contentView.findViewById<FrameLayout>(R.id.layout).setPadding(0,0,rightPadding.toInt(),0)


        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true

        setBackgroundDrawable(
                ColorDrawable(
                        ContextCompat.getColor(context, R.color.trans_color)))
        inflate.findViewById<TextView>(R.id.tvError).setOnClickListener({
            mCallback?.onPopClick(FLAG_ERROR)
            this.dismiss()
        })
        inflate.findViewById<TextView>(R.id.tvAddFlag).setOnClickListener({
            mCallback?.onPopClick(FLAG_TAGS)
            this.dismiss()
        })
        inflate.findViewById<TextView>(R.id.tvEdit).setOnClickListener({
            mCallback?.onPopClick(FLAG_EDIT)
            this.dismiss()
        })
    }
    interface IPopupCallback{
        fun onPopClick( flag :Int)
    }
    override fun showAsDropDown(anchor: View?) {
        // Below Android N, the platform's own drop-down placement is used unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.showAsDropDown(anchor)
        } else {
            val location = IntArray(2)
            // On N and above, a null anchor throws here.
            anchor!!.getLocationOnScreen(location)
            val mHeight = height
            val screenHeight = anchor.resources.displayMetrics.heightPixels
            // The height is WRAP_CONTENT from init, so this clamp runs only if it was later set to
            // MATCH_PARENT or to a pixel value at least as large as the screen height. For
            // example, a screen 1920 px high, an anchor top at 300 and an anchor 100 px high leave
            // 1520 px.
            if (mHeight == ViewGroup.LayoutParams.MATCH_PARENT || screenHeight <= mHeight) {
                this.height = screenHeight - location[1] - anchor.height
            }
            // x is the anchor's left edge and y is its bottom edge, in screen coordinates.
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] , location[1] + anchor.height)
        }
    }
}
