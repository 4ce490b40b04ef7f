/*
 * Renders a multi-entry bookkeeping message. Both containers are cleared first, then an expense
 * section and a revenue section are built, each with a title row holding the sum and one row per
 * entry. Each section is built only when its list is non-empty. The divider shows only when both
 * sections exist, and the edit link reports the bean and position to callBack.
 */
package com.bririlor.petbook.chat.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.AccountEntity
import com.bririlor.petbook.chat.bean.ChatEntity
import com.bririlor.petbook.chat.bean.MultiAccountEntity
import com.bririlor.petbook.widget.MultipleAccountItem

class FromMultipleBillHolder(itemView: View, var callBack: IItemClickCallBack?) :
        BaseChatHolder(itemView) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById(R.id.ivMultipleIcon))
        // Without multiple_accounting an empty entry stands in, so a recycled view drops its old
        // rows, divider and edit target.
        val mFromMutiBill = bean.multiple_accounting ?: MultiAccountEntity(null, "", "", mutableListOf(), mutableListOf())
        (itemView.findViewById<View?>(R.id.llTotalPay) as LinearLayout).removeAllViews()
        (itemView.findViewById<View?>(R.id.llTotalIncome) as LinearLayout).removeAllViews()



        // A null or empty expense list adds nothing, so llTotalPay stays empty after the clear
        // above.
        if (mFromMutiBill.expense?.isNotEmpty() == true) {
            addTitleItem("总支出", mFromMutiBill.expense_sum)
            addBodyItem(mFromMutiBill.expense)
        }
        // For example, 2 expense entries and 0 revenue entries leave the divider GONE; 2 and 1
        // make it VISIBLE.
        itemView.findViewById<View>(R.id.vMultiLine).visibility =
                if (mFromMutiBill.revenue?.isNotEmpty() == true &&
                        mFromMutiBill.expense?.isNotEmpty() == true)
                    View.VISIBLE
                else
                    View.GONE
        if (mFromMutiBill.revenue?.isNotEmpty() == true) {
            addTitleItem("总收入", mFromMutiBill.revenue_sum, false)
            addBodyItem(mFromMutiBill.revenue, false)
        }
        // The listener is reassigned on each bind so it uses the current bean and pos.
        itemView.findViewById<TextView>(R.id.tvMutiEdit).setOnClickListener { callBack?.onMultiEditClick(bean, pos) }
    }

    /**
     * Adds one MultipleAccountItem per entry, labelled "parent name-category name"; isPay picks
     * llTotalPay (true) or llTotalIncome (false).
     */
    private fun addBodyItem(list: List<AccountEntity>, isPay: Boolean = true) {
        list.forEach {
            val item = MultipleAccountItem(itemView.context)
            //添加内容
            item.setupData("${it.category.parent?.name}-${it.category.name}", it.amount)
            if (isPay)
                itemView.findViewById<LinearLayout>(R.id.llTotalPay).addView(item)
            else
                itemView.findViewById<LinearLayout>(R.id.llTotalIncome).addView(item)

        }
    }

    /**
     * Title rows pass true as the third setupData argument, while body rows leave it out; isPay
     * picks the container the same way as addBodyItem.
     */
    private fun addTitleItem(title: String, subTitle: String, isPay: Boolean = true) {
        val item = MultipleAccountItem(itemView.context)
        item.setupData(title, subTitle, true)
        if (isPay)
            itemView.findViewById<LinearLayout>(R.id.llTotalPay).addView(item)
        else
            itemView.findViewById<LinearLayout>(R.id.llTotalIncome).addView(item)


    }
}
