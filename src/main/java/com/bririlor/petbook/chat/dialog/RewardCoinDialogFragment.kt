/*
 * Shows a reward dialog with an icon, a streak line, a coin line and a get button that runs an
 * optional listener before closing. Callers set data through the chained setData and
 * setGetBtnClick before showing it. onViewCreated then calls setupView, which copies those fields
 * into the views once. Values set after that are not displayed.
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
import android.widget.ImageView
import android.widget.TextView
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.utils.SPUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.User

class RewardCoinDialogFragment : BaseDialog() {

    var counts: String? = null
    var coins: String? = null
    var iconUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the window background leaves only the layout's own drawing visible around the
        // content.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_reward_coin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {

        // Fall back to the stored user's icon when none was passed in
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = SPUtil.getObject("KEY_USER", User::class.java).accounting_icon_image
        }
        ImageLoader.load(iconUrl, view!!.findViewById<ImageView>(R.id.ivDialogIcon))

        // Null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(counts)) {
            var tvCounts = view!!.findViewById<TextView>(R.id.tvDialogCounts)
            tvCounts.setText(counts)
        }

        if (!TextUtils.isEmpty(coins)) {
            var tvCoins = view!!.findViewById<TextView>(R.id.tvDialogCoins)
            tvCoins.setText(coins)
        }

        selectedView()
    }

    private fun selectedView() {
        // The optional listener is called first, and the dialog then closes whether or not a
        // listener was set.
        view!!.findViewById<TextView>(R.id.tvDialogBtnGet).setOnClickListener{
            getClickEvent?.onClick(it)
            dismiss()
        }
    }

    var getClickEvent : View.OnClickListener? = null

    fun setGetBtnClick(listener: View.OnClickListener) : RewardCoinDialogFragment{

        this.getClickEvent = listener

        return this
    }


    /**
     * The default icon counts as empty, so setupView falls back to the stored user's icon. Count
     * and coin are wrapped into the display sentences here. For example, count "3" becomes "连续记录3
     * 笔".
     */
    fun setData(count : String, coin : String, icon : String = "") : RewardCoinDialogFragment{

        this.iconUrl = icon
        this.counts = "连续记录$count 笔"
        this.coins = "奖励金币$coin 个"

        return this
    }

}
