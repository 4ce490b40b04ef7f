/*
 * Binds a date separator row, showing insert_time as given; it passes false to BaseChatHolder.
 */
package com.bririlor.petbook.chat.adapter

import android.view.View
import android.widget.TextView

import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class FromDateHolder(itemView: View) : BaseChatHolder(itemView, false) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        (itemView.findViewById<View?>(R.id.tvDate) as TextView).text = bean.insert_time
    }

}
