package com.bririlor.petbook.chat.adapter

import android.text.TextUtils
import android.view.View

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class FromImgHolder(itemView: View) : BaseChatHolder(itemView) {
    override fun bindData(bean: ChatEntity, pos: Int) {
        ImageLoader.load(bean.avatar, itemView.findViewById(R.id.ivFromImgIcon))
        // With no sticker content the image view is cleared, so a recycled holder shows no earlier
        // sticker.
        if (bean.pet_sticker != null && !TextUtils.isEmpty(bean.pet_sticker!!.content))
            ImageLoader.load(bean.pet_sticker!!.content, itemView.findViewById(R.id.ivFromGif))
        else
            ImageLoader.load(null, itemView.findViewById(R.id.ivFromGif))


    }


}
