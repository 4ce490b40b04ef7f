/*
 * Keeps one app-wide queue of bottom dialogs and shows them one at a time. addDialog appends to
 * the queue, and showDialog shows the head dialog. That dialog's dismiss handler removes it and
 * calls showDialog again. The chain continues until the queue is empty, and then notifyCallback
 * fires. For example, with A and B queued, A shows first, B shows after A closes, and onNotify
 * runs after B closes.
 */
package com.bririlor.petbook.chat.dialog

import android.support.v4.app.FragmentManager

class OrderDialogManager {
    private constructor()

    companion object {
        val instance: OrderDialogManager
            get() = Holder.manager
    }

    /**
     * The nested object creates the single manager the first time instance is read.
     */
    private object Holder{
        val manager = OrderDialogManager()
    }

    private val dialogList: MutableList<BaseBottomDialogFragment> = mutableListOf()

    var notifyCallback: INotify? = null

    fun addDialog(dialog: BaseBottomDialogFragment) {
        dialogList.add(dialog)
    }

    // Shows only the first queued dialog; the next one follows when it is dismissed
    fun showDialog(fragmentManager: FragmentManager) {
        if(dialogList.isNotEmpty()) {
            dialogList.forEach {
                // Every dialog uses the same tag and the FragmentManager passed to the first call.
                it.show(fragmentManager, "dialogTag" + 0)
                it.setDialogDismiss(object : BaseBottomDialogFragment.IDialogDismiss{
                    override fun onDismiss() {
                        // The dialog is removed before recursing, so the next call finds the
                        // following dialog at the head.
                        dialogList.remove(it)

                        showDialog(fragmentManager)
                    }
                })
                return

            }
        }else{
            // An empty queue, whether from the start or after the last dismissal, triggers the
            // notify callback.
            notifyCallback?.let {
                it.onNotify()
            }
        }
    }

    fun setNotify(callback: INotify): OrderDialogManager {
        this.notifyCallback = callback
        return this
    }

    interface INotify{
        fun onNotify()
    }
}
