/*
 * Binds a user chat message to the tvUserSend text view. When the entity's changeColor flag is
 * set, the text is underlined and tapping it passes the entity and its position to the callback.
 */
package com.bririlor.petbook.chat.adapter

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class UserHolder(itemView: View, var callBack: IItemClickCallBack?) : BaseChatHolder(itemView, false) {

    override fun bindData(bean: ChatEntity, pos: Int) {
        itemView.findViewById<TextView>(R.id.tvUserSend).text = bean.user_message?.content?:""
        if (bean.changeColor) {
            val string = SpannableString(bean.user_message?.content?:"")
            // The span runs from 0 to the full length, so the whole message is underlined; empty
            // content gives a zero-length span.
            string.setSpan(UnderlineSpan(), 0, string.length, 0)
            // Replaces the plain text set above, so only flagged messages show the underline.
            itemView.findViewById<TextView>(R.id.tvUserSend).text = string

            itemView.findViewById<TextView>(R.id.tvUserSend).setOnClickListener {
                callBack?.onItemClick(bean, pos)
            }
        } else {
            // A recycled holder drops the click of the prompt it showed before.
            itemView.findViewById<TextView>(R.id.tvUserSend).setOnClickListener(null)
        }
    }
}
