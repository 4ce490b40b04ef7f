/*
 * Builds one ViewPager page per pet. Each page is inflated fresh, its image is loaded, and it is
 * tagged with the pet's id. The page view itself is the key object returned to the pager:
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.bririlor.petbook.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.Pet

class ChoosePetPagerAdapter : PagerAdapter() {
    private var items: List<Pet>? = null

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.view_pet_choose, container, false)
        val pet = items?.get(position)
        val url = pet?.choose_image
        ImageLoader.load(url, view.findViewById<ImageView>(R.id.ivPet))
        // The tag is the pet id, or an empty string when the pet or its id is null, so callers can
        // read the chosen pet from the current page view.
        view.tag = pet?.id ?: ""
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun setData(items: List<Pet>?) {
        this.items = items
        notifyDataSetChanged()
    }

}
