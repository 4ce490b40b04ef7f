/*
 * Loads the free pets, with dogs, cats and special pets joined in that order, into a ViewPager.
 * MyTransformer shrinks and fades the pages beside the centre one. The chosen pet's id is kept in
 * `id`: updateView sets it first, then each page selection updates it. The enter button sends that
 * id to purchase. MainActivity then opens whether the server accepts or rejects it, and only a
 * network error keeps the user here.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.adapter.ChoosePetPagerAdapter
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.Pet
import com.bririlor.petbook.entity.PetsEntity
import kotlinx.android.synthetic.main.activity_choose_pet.*

class ChoosePetActivity: BaseActivity() {

    var pagerAdapter = ChoosePetPagerAdapter()

    // Filled once, by loadPetsData. Page positions index straight into it, so it must stay in the
    // same order as the adapter's data.
    val list = ArrayList<Pet>()

    val transformer = MyTransformer()

    // Stays empty until updateView or a page selection sets it, so purchase can be sent an empty
    // id.
    var id = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_pet
    }

    override fun getPaddingView(): View? {
        return llContent
    }

    override fun init() {
        setStatusBarColor(true)

        // Keeps up to three pages alive on each side, so neighbouring cards stay built and
        // transformed.
        vpPets.offscreenPageLimit = 3
        vpPets.adapter = pagerAdapter
        // The first argument reverses the drawing order of the pages; the transformer then scales
        // and fades them by their offset.
        vpPets.setPageTransformer(true, transformer)

        vpPets.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The pet of the selected page, whatever order the pager keeps its children in.
                id = list[position].id ?: ""
            }
        })

        tvEnter.setOnClickListener {
            purchase(id)
        }

        loadPetsData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the page listener so its callbacks stop once the screen is gone.
        vpPets.clearOnPageChangeListeners()
    }

    // Success and failure both lead to MainActivity and close this screen, so a rejected purchase
    // does not block the user.
    fun purchase(id: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).purchase(id), object : OnResultListener<Any?>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                startActivity(Intent(this@ChoosePetActivity, MainActivity::class.java))
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                startActivity(Intent(this@ChoosePetActivity, MainActivity::class.java))
                finish()
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    // A null result or a null group adds nothing. For example, 2 dogs, 1 cat and no special pets
    // give positions 0–1 for the dogs and 2 for the cat.
    fun loadPetsData() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).pets("free"), object : OnResultListener<PetsEntity?>() {
            override fun onSuccess(result: PetsEntity?, code: Int, msg: String?) {
                list.addAll(result?.dog?:ArrayList())
                list.addAll(result?.cat?:ArrayList())
                list.addAll(result?.special?:ArrayList())
                updateView()
            }

            override fun onFail(result: PetsEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    // Sets the id before any swipe by reading the tag of the pager's first child view, but only
    // when that tag is a String.
    fun updateView() {
        pagerAdapter.setData(list)
        if (pagerAdapter.count > 0) {
            tvEnter.visibility = View.VISIBLE
            val childOne = vpPets.getChildAt(0)
            if (childOne.tag is String) {
                id = childOne.tag as String
            }
        }
        if (pagerAdapter.count > 1) {
            // Puts the second card in its side state straight away: at position 1, the scale is
            // 0.8 + 0.2 × 0 = 0.8 and the alpha is 0.6 + 0.4 × 0 = 0.6.
            transformer.transformPage(vpPets.getChildAt(1), 1f)
        }
    }

    // The position is a page's offset from the centre. Between -1 and 1, scale and alpha rise in a
    // straight line towards the centre; further out they stay at the minimums.
    inner class MyTransformer: ViewPager.PageTransformer {
        val MAX_SCALE = 1.0f
        val MIN_SCALE = 0.8f
        val MAX_ALPHA = 1.0f
        val MIN_ALPHA = 0.6f

        override fun transformPage(view: View, position: Float) {
            if (position < -1) {
                view.scaleY = MIN_SCALE
                view.scaleX = MIN_SCALE
                view.alpha = MIN_ALPHA
            } else if (position == 0f) {
                view.scaleY = MAX_SCALE
                view.scaleX = MAX_SCALE
                view.alpha = MAX_ALPHA
            } else if (position <= 1f) {
                // For example, position 0.5 gives scale 0.8 + 0.2 × 0.5 = 0.9 and alpha 0.6 + 0.4
                // × 0.5 = 0.8. Position -1 also lands here and gives the minimums.
                val scale: Float = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))
                val alpha: Float = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position))
                view.scaleY = scale
                view.scaleX = scale
                view.alpha = alpha
            } else {
                view.scaleY = MIN_SCALE
                view.scaleX = MIN_SCALE
                view.alpha = MIN_ALPHA
            }
        }
    }
}
