/*
 * Bottom sheet with two tabs, expenses on the left and income on the right, each a TabFragment
 * built from its own group list. onCreate reads both lists from the arguments and adds both
 * fragments to one container. initAndSetupView wires the radio group so that each switch hides
 * both fragments and shows the chosen one. On dismiss the label of the last selected tab and
 * selectedId go to the callback.
 */
package com.bririlor.petbook.chat.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.dialog.bean.AssortEntity
import com.bririlor.petbook.chat.dialog.fragments.TabFragment

class TagsBottomDialogFragment : BaseBottomDialogFragment() {

    private var incomeList: List<AssortEntity>? = null
    private var payList: List<AssortEntity>? = null

    private var incomeFragment: TabFragment? = null
    private var payFragment: TabFragment? = null

    /**
     * Starts on the left tab; initAndSetupView uses it to show the first tab once the view exists.
     */
    private var currentTabId = R.id.rbLeft

    /**
     * Label reported on dismiss. It follows the radio group, so it stays "支出" unless the user
     * switches tabs.
     */
    var selectedName = "支出"
    var selectedId = 0

    private var selectedCallBack : ISelectedCallBack ?= null

    interface ISelectedCallBack{
        fun selectedValue(value : String,id : Int)
    }


    override fun touchOutsideCancelable(): Boolean {
        return false
    }

    fun setSelectedEvent(callBack : ISelectedCallBack){
        this.selectedCallBack = callBack
    }

    companion object {
        const val TAG_DATA_INCOME = "tag_data_income"
        const val TAG_DATA_PAY = "tag_data_pay"

        fun newInstance(incomes: List<AssortEntity>, pays: List<AssortEntity>): TagsBottomDialogFragment {
            val fragment = TagsBottomDialogFragment()
            val argument = Bundle()
            // Both lists must be ArrayList at runtime, or these casts throw ClassCastException.
            argument.putParcelableArrayList(TAG_DATA_INCOME, incomes as ArrayList<AssortEntity>)
            argument.putParcelableArrayList(TAG_DATA_PAY, pays as ArrayList<AssortEntity>)
            fragment.arguments = argument
            return fragment
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.dialog_bottom_tags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        incomeList = arguments?.getParcelableArrayList(TAG_DATA_INCOME)
        payList = arguments?.getParcelableArrayList(TAG_DATA_PAY)
        // If either list is missing, the dialog closes before any fragment is created, so the
        // later !! uses in initFragment are not reached with null.
        if (incomeList == null || payList == null) {
            dismiss()
            return
        }
        initFragment()
    }

    private fun initFragment() {
        // After recreation the child manager has restored both tabs: they are taken back by tag
        // instead of adding new ones beside them.
        if (incomeFragment == null) incomeFragment = childFragmentManager.findFragmentByTag(TAG_DATA_INCOME) as TabFragment? ?: TabFragment.newInstance(incomeList!!)
        if (payFragment == null) payFragment = childFragmentManager.findFragmentByTag(TAG_DATA_PAY) as TabFragment? ?: TabFragment.newInstance(payList!!)
        // A restored income fragment is already in the container, so the adds below are skipped to
        // avoid stacking duplicates.
        if (incomeFragment!!.isAdded) return

        // Both fragments share flFragmentContainer and stay added. hide and show in switchFragment
        // decide which one is visible, rather than a replace.
        childFragmentManager.beginTransaction()
                .add(R.id.flFragmentContainer, incomeFragment!!, TAG_DATA_INCOME)
                .commitAllowingStateLoss()

        childFragmentManager.beginTransaction()
                .add(R.id.flFragmentContainer, payFragment!!, TAG_DATA_PAY)
                .commitAllowingStateLoss()

    }

    override fun initAndSetupView(view: View?) {

        this.view!!.findViewById<ImageView>(R.id.ivDialogClose).setOnClickListener {
            dismiss()
        }
        this.view!!.findViewById<AppCompatRadioButton>(R.id.rbLeft).text = "支出"

        this.view!!.findViewById<AppCompatRadioButton>(R.id.rbRight).text = "收入"

        // The check is set before the listener is attached, so it triggers no switch. The explicit
        // switchFragment call below does the first show.
        this.view!!.findViewById<AppCompatRadioButton>(R.id.rbLeft).isChecked = true

        // Example: tapping rbRight hides both fragments, shows incomeFragment, records rbRight as
        // currentTabId and sets selectedName to "收入".
        this.view!!.findViewById<RadioGroup>(R.id.rgSwitcher).setOnCheckedChangeListener { group, _ ->

            when (group.checkedRadioButtonId) {
                R.id.rbLeft -> {
                    switchFragment(childFragmentManager, R.id.rbLeft)
                    selectedName = "支出"
                }
                R.id.rbRight -> {
                    switchFragment(childFragmentManager, R.id.rbRight)
                    selectedName = "收入"
                }
            }

        }

        switchFragment(childFragmentManager, currentTabId)


    }

    // Left tab shows expenses, right tab shows income
    private fun switchFragment(fragmentManager: FragmentManager, tabId: Int) {
        val transaction = fragmentManager.beginTransaction()
        // Hiding both first leaves at most one fragment visible after the commit, whichever was
        // shown before.
        hideFragment(transaction)

        when (tabId) {
            R.id.rbLeft -> {
                payFragment?.let {
                    // currentTabId updates only when the fragment exists, so a missing fragment
                    // leaves the previous tab recorded.
                    this.currentTabId = tabId
                    transaction.show(it)
                }
            }
            R.id.rbRight -> {
                incomeFragment?.let {
                    this.currentTabId = tabId
                    transaction.show(it)
                }
            }
        }
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        incomeFragment?.let { transaction.hide(it) }
        payFragment?.let { transaction.hide(it) }
    }

    /**
     * Fires on every dismissal, including the close icon, since outside touches do not cancel this
     * sheet.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        selectedCallBack ?.selectedValue(selectedName,selectedId)
    }

}
