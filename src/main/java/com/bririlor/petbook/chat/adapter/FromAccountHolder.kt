/*
 * Binds a single-accounting chat card: avatar, amount, parent and child category, note, and a flow
 * of tag chips. It also wires the add-tag, edit and long-press popup actions to the shared click
 * callback. It passes false to the base, so the card keeps its inflated width. Because holders are
 * recycled, every bind clears the tag flow and replaces the listeners, so clicks report the
 * current bean and position.
 */
package com.bririlor.petbook.chat.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity
import com.bririlor.petbook.chat.bean.TagEnity
import com.bririlor.petbook.widget.ChatAccountPopup
import com.zhy.view.flowlayout.FlowLayout

class FromAccountHolder(itemView: View, callBack: IItemClickCallBack?):BaseChatHolder(itemView, false) {
    /**
     * Every use goes through a safe call, so a null callback turns all clicks into no-ops.
     */
    var callBack:IItemClickCallBack? = callBack

    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById<ImageView>(R.id.ivAccountIcon))
        itemView.findViewById<TextView>(R.id.tvPrice).text = "金额：${bean.accounting?.amount}"
        // Joins the parent and child names with a dash; a parent "Food" with child "Snacks" shows
        // "Food-Snacks".
        var categoryText = "${bean.accounting?.category?.parent?.name}-${bean.accounting?.category?.name}"
        itemView.findViewById<TextView>(R.id.tvTags).text = "分类：$categoryText"
        itemView.findViewById<TextView>(R.id.tvRemark).text = "备注：${bean.accounting?.note}"
        // Cleared first, so a recycled card whose new entity has no tags does not keep the
        // previous entity's chips.
        itemView.findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()

        if ( bean.accounting != null && bean.accounting?.tags != null &&  bean.accounting?.tags?.isNotEmpty() == true) {

            addNormalTag( bean.accounting?.tags)
        }
        itemView.findViewById<TextView>(R.id.tvAddTag).setOnClickListener {
            callBack?.onAddTagClick(bean, pos)
        }
        itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            callBack?.onEditClick(bean, pos)
        }
        // A long press on the card offers report error / add tag / edit.
        itemView.setOnLongClickListener {
            // Each long press builds a new popup anchored below the price line; returning true
            // consumes the press so no click follows.
            chatPopup = ChatAccountPopup(itemView.context).apply {
                setCallback(object : ChatAccountPopup.IPopupCallback {
                    override fun onPopClick(flag: Int) {
                        // Flags other than these three are ignored.
                        when (flag) {
                            ChatAccountPopup.FLAG_ERROR -> callBack?.onErrorClick(bean, pos)
                            ChatAccountPopup.FLAG_TAGS -> callBack?.onAddTagClick(bean, pos)
                            ChatAccountPopup.FLAG_EDIT -> callBack?.onEditClick(bean, pos)
                        }
                    }
                })
                showAsDropDown(itemView.findViewById<TextView>(R.id.tvPrice))
            }
            true
        }
    }

    /**
     * Holds the most recent popup; it is only ever written.
     */
    private var chatPopup: ChatAccountPopup? = null

    /**
     * Clears the flow again, then adds one chip per tag: 12 sp white text on the label background.
     * All chips share one params object with margins of 0, 5, 20 and 5 pixels.
     */
    private fun addNormalTag(list: List<TagEnity>?) {
        itemView.findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
        if (list == null || list.isNullOrEmpty()) {
            return
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 5, 20, 5)
        for (tag in list) {
            var text = TextView(itemView.context)
            text.textSize = 12F
            text.setBackgroundResource(R.drawable.label_normal);
            text.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_color))
            text.text = tag.name
            itemView.findViewById<FlowLayout>(R.id.flowLayout).addView(text, params)
        }
    }
}
