/*
 * Bottom sheet that lets the user pick entries from grouped lists and reports the checked entries
 * when it closes. newInstance stores the groups as Parcelable arguments. onCreate reads them back,
 * puts a "select all" checkbox row at the head of each non-empty group and passes the groups to a
 * TabFragment in the container. The dialog keeps its own reference to those groups, and onDismiss
 * reads their checked state to build the list handed to the callback.
 */
package com.bririlor.petbook.chat.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import com.bririlor.petbook.chat.dialog.fragments.TabFragment

class SelectedTagBottomDialogFragment : BaseBottomDialogFragment(), View.OnClickListener {

    /**
     * Null until onCreate. After onCreate it holds the groups including their added "select all"
     * rows.
     */
    private var payList: List<AssortEntity>? = null

    private var selectedCallBack: ISelectedCallBack? = null

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        // Collect the checked entries, skipping the "select all" checkbox rows
        var selectedList = arrayListOf<AssortEntity.AssortDetailEntity>()
        if (payList?.isNotEmpty() == true) {
            payList?.forEach { payEntity ->

                if (payEntity.getChilds() != null) {
                    payEntity.childs.forEach { detailEntity ->
                        if (!detailEntity.isCheckBox) {
                            if (detailEntity.isChecked) {
                                selectedList.add(detailEntity)
                            }
                        }
                    }
                }
            }
        }

        // Runs on every dismissal, including the close icon and tvOk. It passes an empty list when
        // nothing is checked or there are no groups.
        selectedCallBack?.onSelected(selectedList)
    }

    override fun touchOutsideCancelable(): Boolean {
        return false
    }

    fun setSelectedEvent(callBack: ISelectedCallBack) {
        this.selectedCallBack = callBack
    }

    interface ISelectedCallBack {
        fun onSelected(selectedList: List<AssortEntity.AssortDetailEntity>)
    }

    companion object {

        const val TAG_PAYS = "tag_pays"

        fun newInstance(pays: List<AssortEntity>): SelectedTagBottomDialogFragment {
            val fragment = SelectedTagBottomDialogFragment()
            val argument = Bundle()
            // The cast requires the passed list to be an ArrayList at runtime; any other List type
            // throws ClassCastException here.
            argument.putParcelableArrayList(TAG_PAYS, pays as ArrayList<AssortEntity>)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * Both the close icon and tvOk route here and every click dismisses. The selection itself is
     * reported from onDismiss, not from this handler.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvOk -> {
                ViewUtil.toast("点击完成")
            }
        }

        dismiss()
    }

    override fun setLayoutId(): Int {
        return R.layout.dialog_bottom_add_tags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payList = arguments?.getParcelableArrayList(TAG_PAYS)

        // With no groups there is nothing to choose, so the dialog closes before any child
        // fragment is added.
        if (payList == null || payList!!.isEmpty()) {
            dismiss()
            return
        }

        // Prepend a "select all" checkbox entry to each group that lacks one
        for (payEntity in payList!!) {
            if (!payEntity.childs.isNullOrEmpty()) {
                // The check on the first child keeps a recreated or reused list from getting a
                // second "select all" row; an empty group gets none.
                if (!payEntity.childs[0].isCheckBox) {
                    val detailEntity = AssortEntity.AssortDetailEntity()
                    detailEntity.isCheckBox = true
                    // The new row copies the group's isAllChecked flag, so a fully selected group
                    // shows its "select all" row already ticked.
                    detailEntity.setChecked(payEntity.isAllChecked)
                    payEntity.childs.add(0, detailEntity)
                }
            }
        }

        val payFragment = TabFragment.newInstance(payList!!, true)
        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost that
        // the add can then be lost.
        childFragmentManager.beginTransaction()
                .add(R.id.flFragmentContainer, payFragment)
                .commitAllowingStateLoss()
    }

    override fun initAndSetupView(view: View?) {
        this.view!!.findViewById<ImageView>(R.id.ivDialogClose).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
    }

}
