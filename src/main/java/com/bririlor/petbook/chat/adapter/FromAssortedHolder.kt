/*
 * Binds a categorisation message row: the avatar, the message content (a fixed placeholder is used
 * when pet_message or its content is null), a count pair and a link. The ll block shows only when
 * type is "matched_category", and the link text follows that visibility.
 */
package com.bririlor.petbook.chat.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class FromAssortedHolder(itemView: View, var callBack: IItemClickCallBack?) :
        BaseChatHolder(itemView) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById(R.id.ivAssortIcon))
        (itemView.findViewById<View?>(R.id.tvAssortContent) as TextView).text =
                bean.pet_message?.content ?: "丢数据了"
        (itemView.findViewById<View?>(R.id.ll) as LinearLayout).visibility =
                if (TextUtils.equals("matched_category", bean.type)) View.VISIBLE else View.GONE
        // When pet_message or its type is null, the else labels are used; missing counts show as
        // 0.
        if (TextUtils.equals(bean.pet_message?.type, "rematch")) {
            (itemView.findViewById<View>(R.id.tvIdentity) as TextView).text =
                    "已识别：${bean.pet_message?.matched_count ?: 0}"
            (itemView.findViewById<View>(R.id.tvUnIdentity) as TextView).text =
                    "未识别：${bean.pet_message?.unmatched_count ?: 0}"
        } else {
            (itemView.findViewById<View>(R.id.tvIdentity) as TextView).text =
                    "已更正：${bean.pet_message?.matched_count ?: 0}"
            (itemView.findViewById<View>(R.id.tvUnIdentity) as TextView).text =
                    "保持不变：${bean.pet_message?.unmatched_count ?: 0}"
        }
        // This reads the visibility set a few lines above, so it must run after that step.
        itemView.findViewById<TextView>(R.id.tvDetail).text =
                if (itemView.findViewById<LinearLayout>(R.id.ll).visibility == View.VISIBLE) "查看详情" else "查看说明"
        // The listener is replaced on every bind so it carries the current bean and pos; with a
        // null callBack a click does nothing.
        itemView.findViewById<TextView>(R.id.tvDetail).setOnClickListener { callBack?.onAssortClick(bean, pos) }
    }
}
