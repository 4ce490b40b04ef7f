/*
 * Binds an incoming text row with the avatar and the content; the `?.` then `?:` chain falls back
 * to a fixed placeholder when pet_message or its content is null.
 */
package com.bririlor.petbook.chat.adapter

import android.view.View
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class FromTxtHolder(itemView: View) :
    BaseChatHolder(itemView) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById(R.id.ivTxtIcon))
        (itemView.findViewById<View?>(R.id.tvFromContent) as TextView).text =
                bean.pet_message?.content ?: "丢数据了"
    }

}
