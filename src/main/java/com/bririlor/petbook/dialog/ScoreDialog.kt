/*
 * Shows a three-choice rating dialog that cannot be cancelled. The dialog reports the user's
 * choice as one of the companion's type codes through callBack and then closes. The three buttons
 * share this class as their click listener. onStart blocks the back button and outside touches, so
 * only a button tap closes the dialog.
 */
package com.bririlor.petbook.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririlor.petbook.R

import kotlinx.android.synthetic.main.dialog_score.*

class ScoreDialog : BaseDialog(), View.OnClickListener {

    // This is the receiver for the chosen type code: TAG_SATISFY, TAG_JEER or TAG_NEXT_TIME.
    interface ISelectedCall {
        fun selectedType(type: Int)
    }


    companion object {
        const val TAG_SATISFY = 1
        const val TAG_JEER = 2
        const val TAG_NEXT_TIME = 3
    }

    // If this is null, a tap still dismisses the dialog, but nothing is reported.
    var callBack: ISelectedCall? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvSatisfy.setOnClickListener(this)
        tvJeer.setOnClickListener(this)
        tvNextTime.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists once super.onStart has run, so these settings are made here.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        // Any view other than tvSatisfy or tvJeer, tvNextTime included, maps to TAG_NEXT_TIME.
        when (v?.id) {
            R.id.tvSatisfy -> callBack?.selectedType(TAG_SATISFY)
            R.id.tvJeer -> callBack?.selectedType(TAG_JEER)
            else -> callBack?.selectedType(TAG_NEXT_TIME)
        }
        // The callback has already run by this point, so the caller hears about the choice before
        // the dialog closes.
        dismiss()
    }

}
