/*
 * Adapter that shows a list of ChatEntity messages as chat rows, choosing a layout and holder from
 * each entity's sender and type. setData stores the list and redraws everything. getItemViewType
 * maps an entity to one of the tag constants, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder hands the entity to that holder. Holders get the click callback
 * only when they are created, so set it before rows are built; holders created earlier keep the
 * callback they were given.
 */
package com.bririlor.petbook.chat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.ChatEntity

class ChatAdapter(context: Context) : RecyclerView.Adapter<BaseChatHolder>() {
    /**
     * Built once from the constructor context; the non-null assertions in onCreateViewHolder
     * depend on init having run.
     */
    private var layoutInflater: LayoutInflater? = null

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * The list given to setData is kept as is; null counts as zero rows.
     */
    private var chatList: List<ChatEntity>? = null
    fun setData(list: List<ChatEntity>?) {
        chatList = list
        // Redraws every row with no diffing, so even a one-item change rebinds the whole list.
        notifyDataSetChanged()
    }
    /**
     * Read only in onCreateViewHolder, when it is passed into new holders.
     */
    private var itemCallBack:IItemClickCallBack? = null
    fun setItemCallBack(callBack: IItemClickCallBack?) {
        itemCallBack = callBack
    }



    /**
     * Returns null when no list is set; pos must be in 0 until size, because List.get throws
     * otherwise.
     */
    fun getItem(pos: Int): ChatEntity? {
        if (chatList != null) {
           val entity = chatList?.get(pos)
            if (entity != null) {
                return entity
            }
        }

        return null
    }
    /**
     * "pet" messages are split by type: sticker, accounting, matched or unmatched category,
     * multiple_accounting and loading get their own tags, and any other type is text. "system"
     * gives TAG_FROM_SYS, and any other sender, a null sender or a missing entity gives TAG_USER.
     * For example, from "pet" with type "accounting" gives 0x1002. TextUtils.equals treats null as
     * unequal to these strings.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = getItem(position)
        if (entity != null) {
            if (TextUtils.equals("pet", entity.from)) {

                if (TextUtils.equals("sticker", entity.type)) {
                    return TAG_FROM_IMG
                }
                if (TextUtils.equals("accounting", entity.type)) {
                    return TAG_FROM_BILL
                }
                if (TextUtils.equals("matched_category", entity.type)
                        || TextUtils.equals("unmatched_category", entity.type)) {
                     return TAG_FROM_ASSORT
                }
                if (TextUtils.equals("multiple_accounting", entity.type)) {
                    return TAG_FROM_MULTIPLE_BILL
                }
                if (TextUtils.equals("loading", entity.type)) {
                    return TAG_FROM_LOADING
                }
                return TAG_FROM_TEXT
            } else {
                if (TextUtils.equals("system", entity.from)) {
                    return TAG_FROM_SYS

                } else {
                    return TAG_USER
                }
            }


        }
        return TAG_USER
    }

    /**
     * TAG_FROM_SYS has no branch of its own, so system messages, like any unlisted type, fall to
     * the final else and get the date layout and FromDateHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseChatHolder {
        if (TAG_USER == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_user_text, parent, false)
            return UserHolder(view, itemCallBack)
        } else if (TAG_FROM_TEXT == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_text_normal, parent, false)
            return FromTxtHolder(view)
        }  else if (TAG_FROM_BILL == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_from_account, parent, false)
            return FromAccountHolder(view, itemCallBack)
        }  else if (TAG_FROM_IMG == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_from_img, parent, false)
            return FromImgHolder(view)
        } else if (TAG_FROM_ASSORT == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_from_assortment, parent, false)
            return FromAssortedHolder(view, itemCallBack)
        } else if (TAG_FROM_MULTIPLE_BILL == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_from_multiple_account, parent, false)
            return FromMultipleBillHolder(view, itemCallBack)
        } else if (TAG_FROM_LOADING == viewType) {
            var view = layoutInflater!!.inflate(R.layout.item_chat_from_loading, parent, false)
            return LoadingHolder(view)
        } else {
            var view = layoutInflater!!.inflate(R.layout.item_chat_date, parent, false)
            return FromDateHolder(view)
        }
    }
    override fun getItemCount(): Int {
        return chatList?.size ?: 0

    }

    /**
     * Rows with no entity are left unbound. The final cast relies on onCreateViewHolder returning
     * FromDateHolder for every type not matched above.
     */
    override fun onBindViewHolder(holder: BaseChatHolder, pos: Int) {
        val bean = getItem(pos) ?: return
        if (holder is UserHolder) {
            holder.bindData(bean, pos)
        } else if (holder is FromTxtHolder) {
            holder.bindData(bean, pos)
        }  else if (holder is FromAccountHolder) {
            holder.bindData(bean,pos)
        } else if (holder is FromImgHolder) {
            holder.bindData(bean, pos)
        }  else if (holder is FromAssortedHolder) {
            holder.bindData(bean, pos)
        } else if (holder is FromMultipleBillHolder) {
            holder.bindData(bean, pos)
        } else if (holder is LoadingHolder) {
            holder.bindData(bean, pos)
        }else {
            (holder as FromDateHolder).bindData(bean, pos)
        }
    }
    /**
     * These values must stay distinct, because getItemViewType and onCreateViewHolder compare
     * against the same constants.
     */
    companion object {
        const val TAG_USER: Int = 0x1000
        const val TAG_FROM_TEXT: Int = 0x1001
        const val TAG_FROM_BILL: Int = 0x1002
        const val TAG_FROM_IMG: Int = 0x1003
        const val TAG_FROM_SYS: Int = 0x1004
        const val TAG_FROM_ASSORT: Int = 0x1005
        const val TAG_FROM_MULTIPLE_BILL: Int = 0x1006
        const val TAG_FROM_LOADING: Int = 0x1007

    }
}
