/*
 * Shows friends as one of two row layouts. The layout comes from the typeView property, not from
 * each item, so the whole list renders either as friend rows (star, name, gold, avatar) or as pet
 * rows (name, friend badge, avatar and a row of pet icons). getItemViewType is not overridden, so
 * all holders share one pooled type. A reused holder keeps the layout that typeView selected when
 * it was created, and onBindViewHolder fills it by checking the holder's class.
 */
package com.bririlor.petbook.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.Friend

import kotlinx.android.synthetic.main.view_friend_item.view.*
import kotlinx.android.synthetic.main.view_friend_pet_image_item.view.*
import kotlinx.android.synthetic.main.view_friend_pet_item.view.*

class FriendsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<Friend>? = null
    var onStarListener: View.OnClickListener? = null
    // Compared only with TYPE_FRIEND; any other value selects the pet layout.
    var typeView: Int = 0

    companion object {
        public val TYPE_FRIEND: Int=0
        public var TYPE_PET: Int=1
            private set
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (typeView == TYPE_FRIEND) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_friend_item, parent, false)
            FriendVH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_friend_pet_item, parent, false)
            FriendPetVH(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val data = items?.get(i)
        if (viewHolder is FriendVH) {
            viewHolder.itemView.run {
                // The star's tag carries the friend id, so onStarListener can identify the friend
                // from the star view it receives.
                ivStar.tag = data?.id
                // A null stared value shows the star as unselected.
                ivStar.isSelected = data?.stared ?: false
                tvName.text = data?.username ?: ""
                tvGolden.text = data?.gold_rewarded ?: ""
                ImageLoader.load(data?.avatar, ivHeader)
            }
        } else if (viewHolder is FriendPetVH) {
            viewHolder.itemView.run {
                tvName2.text = data?.username ?: ""
                // The badge is visible only when stared is exactly true; false and null both hide
                // it.
                ivIsFriend.visibility = if (data?.stared == true) View.VISIBLE else View.GONE
                ImageLoader.load(data?.avatar, ivHeader2)
                // Clearing first stops a recycled row from keeping and piling up the previous
                // friend's pet icons.
                fclPets.removeAllViews()
                //添加宠物
                data?.pets?.let {
                    for (pet in it) {
                        // Inflated without attaching to the parent, then added explicitly with
                        // addView.
                        val petView = LayoutInflater.from(fclPets.context)
                            .inflate(R.layout.view_friend_pet_image_item, fclPets, false)
                        ImageLoader.load(pet.friend_pet_icon, petView.ivPetPhoto)
                        fclPets.addView(petView)
                    }
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun setData(items: List<Friend>?) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class FriendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Set once per holder. The listener receives the star view, not the whole row.
            itemView.ivStar.setOnClickListener {
                onStarListener?.onClick(it)
            }
        }
    }

    inner class FriendPetVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }


}
