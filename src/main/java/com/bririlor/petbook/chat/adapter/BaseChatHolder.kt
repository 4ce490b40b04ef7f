/*
 * Base holder for chat rows: when changeSize is true it fixes the row width once, at construction,
 * and subclasses override bindData to fill their views.
 */
package com.bririlor.petbook.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.petbook.chat.bean.ChatEntity

open class BaseChatHolder(itemView: View, changeSize:Boolean = true) : RecyclerView.ViewHolder(itemView) {
   init {
        // Item takes 85% of the screen width
        if (changeSize) {
            // Reads the params set at inflation; for example, a 1080 px wide screen gives a width
            // of 918.
            val layoutParams = itemView.layoutParams
            layoutParams.width = (AndroidUtil.getScreenSize().x * 0.85).toInt()
            itemView.layoutParams = layoutParams
        }
}
        open fun bindData(bean: ChatEntity, pos: Int) {

        }

}
