/*
 * Builds ViewPager pages for a list of pets in one of two layouts chosen by typeView. Images are
 * loaded after layout, and taps are passed to listeners set by the host. Each page's clickable
 * views carry the Pet as their tag, so one shared listener can tell which pet was tapped from the
 * clicked view. setData swaps the list, and because getItemPosition returns POSITION_NONE, every
 * page is rebuilt. typeView is read only in instantiateItem, so it must be set before pages are
 * created.
 */
package com.bririlor.petbook.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.Pet

class PetsDetailPagerAdapter : PagerAdapter() {

    private var items: MutableList<Pet>? = null

    /**
     * A value of 1 inflates view_pet_owned_item with banner, emoji, name and enter views. A value
     * of 2 inflates view_pet_not_owned_item with a background and an exchange view.
     */
    var typeView = 0

    /**
     * Receives taps on tvEnter in type 1 and on tvExchange in type 2; the clicked view's tag holds
     * the pet.
     */
    var onEnterClickListener: View.OnClickListener? = null
    var onEditNameClickListener: View.OnClickListener? = null

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison matches a
     * page to its key.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    override fun getCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        var view: View? = null

        val pet = if (items != null) items!![position] else null

        if (typeView == 1) {
            view = LayoutInflater.from(container.context).inflate(R.layout.view_pet_owned_item, container, false)

            (view?.findViewById<ImageView>(R.id.ivBanner) as ImageView).run image@{
                // Posting defers the work until after layout, when the view's width is known. The
                // height is then derived from that width before the image loads, e.g. a width of
                // 1070 gives 1070 / 2.14 = 500 pixels.
                post(object : Runnable {
                    override fun run() {
                        layoutParams.height = (width / 2.14f).toInt()
                        ImageLoader.load(pet?.background_image, this@image)
                    }
                })
            }

            (view?.findViewById<ImageView>(R.id.ivEmoji) as ImageView).run image@{
                post(object : Runnable {
                    override fun run() {
                        // Uses the same deferral; a width of 970 gives 970 / 1.94 = 500 pixels.
                        layoutParams.height = (width / 1.94f).toInt()
                        ImageLoader.load(pet?.emoji, this@image)
                    }
                })
            }

            view?.findViewById<TextView?>(R.id.tvName)?.run {
                text = pet?.name ?: ""
            }
            view?.findViewById<TextView?>(R.id.tvName)?.run {
                tag = pet
            }
            view?.findViewById<TextView?>(R.id.tvName)?.run {
                setOnClickListener {
                    onEditNameClickListener?.onClick(it)
                }
            }

            view?.findViewById<TextView?>(R.id.tvEnter)?.run {
                // Hidden only when is_default is true, so it stays visible when the pet is null or
                // not the default.
                visibility = if (pet?.is_default == true) View.GONE else View.VISIBLE
            }
            view?.findViewById<TextView?>(R.id.tvEnter)?.run {
                tag = pet
            }
            view?.findViewById<TextView?>(R.id.tvEnter)?.run {
                setOnClickListener {
                    onEnterClickListener?.onClick(it)
                }
            }

        } else if (typeView == 2) {
            view = LayoutInflater.from(container.context).inflate(R.layout.view_pet_not_owned_item, container, false)

            (view?.findViewById<ImageView>(R.id.ivBg) as ImageView).run image@{
                post(object : Runnable {
                    override fun run() {
                        // This page is taller than it is wide: a width of 400 gives 400 * 1.325 =
                        // 530 pixels.
                        layoutParams.height = (width * 1.325f).toInt()
                        ImageLoader.load(pet?.background_image, this@image)
                    }
                })
            }

            // Pets with is_free true get a fixed label; otherwise the gold value is placed before
            // fixed text, e.g. gold 50 renders 50 followed by that text.
            val exchangeText = if (pet?.is_free == true) {
                "免费兑换"
            } else {
                "${pet?.gold}金币 兑换"
            }

            view?.findViewById<TextView?>(R.id.tvExchange)?.run {
                text = exchangeText
            }

            view?.findViewById<TextView?>(R.id.tvExchange)?.run {
                tag = pet
            }

            view?.findViewById<TextView?>(R.id.tvExchange)?.run {
                setOnClickListener {
                    onEnterClickListener?.onClick(it)
                }
            }
        }

        // The page must be added to the container here, because destroyItem later removes this
        // same view.
        container.addView(view)
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // Every page is rebuilt on setData, so its views and listeners take the new pets.
        return PagerAdapter.POSITION_NONE
    }

    fun setData(items: MutableList<Pet>?) {
        this.items = items
        notifyDataSetChanged()
    }
}
