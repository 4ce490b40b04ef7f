/*
 * Shows a bottom sheet that asks whether a record is revenue or expense, and shows contentStr in
 * front of a fixed question. Each button dismisses the sheet and then passes the matching id from
 * PendingDataEntity to the callback, or an empty string when that id is null. setBtnCallBack must
 * run before a button is tapped, because entity!! throws otherwise.
 */
package com.bririlor.petbook.chat.dialog

import android.view.View
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.PendingDataEntity
import kotlinx.android.synthetic.main.dialog_ask_bottom.*

class AskBottomDialog : BaseBottomDialogFragment() {

    var contentStr:String? = null

    private var entity: PendingDataEntity? = null
    private var callBack: IBtnClick? = null

    override fun setLayoutId(): Int {
        return R.layout.dialog_ask_bottom
    }

    override fun initAndSetupView(view: View?) {
        tvContent.text = contentStr + "这笔记账是?"
        tvRevenue.setOnClickListener {
            dismiss()
            callBack?.onBtnCallBack(entity!!.revenue?:"")
        }
        tvExpense.setOnClickListener {
            dismiss()
            callBack?.onBtnCallBack(entity!!.expense?:"")
        }
    }

    // Tapping outside the sheet closes it.
    override fun touchOutsideCancelable(): Boolean = true

    // Stores the entity and the callback together and returns this for chaining.
    fun setBtnCallBack(value: PendingDataEntity, call: IBtnClick): AskBottomDialog {
        this.entity = value
        this.callBack = call
        return this
    }

    interface IBtnClick{
        fun onBtnCallBack(id: String)
    }
}
