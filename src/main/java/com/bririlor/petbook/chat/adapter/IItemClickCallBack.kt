/*
 * Click events from chat row holders; each method receives the row's ChatEntity and adapter
 * position.
 */
package com.bririlor.petbook.chat.adapter

import com.bririlor.petbook.chat.bean.ChatEntity

interface IItemClickCallBack {
    fun onEditClick(bean: ChatEntity, pos: Int)
    fun onItemClick(bean: ChatEntity, pos: Int)
    fun onErrorClick(bean: ChatEntity, pos: Int)
    fun onMultiEditClick(bean: ChatEntity, pos: Int)

    fun onAddTagClick(bean: ChatEntity, pos: Int)
    fun onAssortClick(bean: ChatEntity, pos: Int)
}
