/*
 * Binds a loading row: the sender avatar from the entity and a fixed drawable in ivLoading,
 * whatever the message content is.
 */
package com.bririlor.petbook.chat.adapter

import android.view.View

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class LoadingHolder(itemView: View) : BaseChatHolder(itemView) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById(R.id.ivLoadingIcon))
        ImageLoader.load(R.drawable.ic_loadiing, itemView.findViewById(R.id.ivLoading))
    }
}
