/*
 * Shows pets as swipeable pages with a row of indicator dots, in one of two modes read from the
 * intent. In owned mode the list is fetched from the server, and the enter button makes a pet the
 * default and opens ChatActivity. In not-owned mode the list passed in the intent is shown, and
 * the enter button buys the pet. Every list goes through updateView, which rebuilds the dots and
 * the adapter together and jumps to the pet whose id equals petId. onPageSelected then keeps
 * currentIndex and currentDot matched to the visible page.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.adapter.PetsDetailPagerAdapter
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.activity.ChatActivity
import com.bririlor.petbook.dialog.GoldNotDialog
import com.bririlor.petbook.dialog.ShareDialog
import com.bririlor.petbook.dialog.UpdateNameDialog
import com.bririlor.petbook.entity.Pet
import com.bririlor.petbook.entity.PetUpdateEntity
import java.util.ArrayList

class PetsHomeDetailActivity : BaseActivity() {

    companion object {
        const val PETS = "PETS"
        const val PET_ID = "PET_ID"
        const val PET_TYPE = "PET_TYPE"    // 是否是拥有的宠物

        const val TYPE_OWNED = 1
        const val TYPE_NOT_OWNED = 2
    }

    /**
     * Index of the page to show or the page now shown; it stays at its last value when no pet
     * matches petId.
     */
    var currentIndex = 0
    /**
     * Dot now marked selected, kept so the next page change can clear it without scanning all
     * dots.
     */
    var currentDot: View? = null
    /**
     * Stays 0 unless both PET_TYPE and PET_ID are present; with 0 neither mode runs, the pager
     * stays empty and the enter button does nothing.
     */
    var petType = 0
    var petId = ""
    var pets: List<Pet> = ArrayList()
    var pagerAdapter = PetsDetailPagerAdapter()

    override fun getPaddingView(): View? {
        return findViewById(R.id.paddingView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pets_home_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ViewPager>(R.id.vpPets).clearOnPageChangeListeners()
    }

    override fun init() {
        setStatusBarColor(true)
        // The pager keeps every page alive rather than discarding distant ones.
        findViewById<ViewPager>(R.id.vpPets).offscreenPageLimit = Int.MAX_VALUE
        findViewById<ViewPager>(R.id.vpPets).adapter = pagerAdapter

        // Both extras are needed; if only one is present, both fields keep their defaults.
        if (intent.hasExtra(PET_TYPE) && intent.hasExtra(PET_ID)) {
            petType = intent.getIntExtra(PET_TYPE, 0)
            petId = intent.getStringExtra(PET_ID)
        }

        if (intent.hasExtra(PETS)) {
            // This list is shown only in not-owned mode; owned mode replaces it with the server
            // result.
            pets = intent.getSerializableExtra(PETS) as List<Pet>
        }

        if (petType == TYPE_OWNED) {
            pagerAdapter.typeView = TYPE_OWNED
            findViewById<TextView>(R.id.tvTitle).text = "已拥有"

            // Pages and dots stay empty until the request returns.
            getPetsOwned()
        } else if (petType == TYPE_NOT_OWNED) {
            pagerAdapter.typeView = TYPE_NOT_OWNED
            findViewById<TextView>(R.id.tvTitle).text = "暂未拥有"
            updateView(pets)
        }

        pagerAdapter.onEnterClickListener = (
            View.OnClickListener {
                // Each page tags its button with its Pet; a click on a view with no Pet tag is
                // ignored.
                val pet = (it.tag as? Pet) ?: return@OnClickListener
                when (petType) {
                    TYPE_OWNED -> {
                        // 设为自己的管家
                        UMCountUtil.instance()?.onClick("setPet", "设为我的管家")
                        // A pet with no id is sent as an empty string.
                        setDefault(pet.id ?: "", true)
                    }
                    TYPE_NOT_OWNED -> {
                        // 点击兑换
                        UMCountUtil.instance()?.onClick("exchangePet", "点击兑换宠物")
                        purchase(pet.id ?: "")
                    }
                }
            }
        )

        pagerAdapter.onEditNameClickListener = (
            View.OnClickListener { view ->
                val pet = (view.tag as? Pet) ?: return@OnClickListener
                val updateNameDialog = UpdateNameDialog()
                updateNameDialog.iconTitle = pet.icon_image ?: ""
                // The dialog starts from the name shown in the tapped TextView rather than from
                // the Pet, so an earlier rename on this screen carries over.
                updateNameDialog.name = (view as TextView).text?.toString() ?: ""
                updateNameDialog.onEnterClickListener = (View.OnClickListener {
                    UMCountUtil.instance()?.onClick("changePetName", "修改宠物名字")
                    // The dialog hands the entered name over through the clicked view's tag.
                    val name = it.tag as String
                    if (TextUtils.isEmpty(name)) {
                        ViewUtil.toast("名字不能为空哦~")
                        return@OnClickListener
                    }
                    // The dialog closes before the request is sent; on failure only a toast
                    // appears and the TextView keeps its old name.
                    updateNameDialog.dismissAllowingStateLoss()
                    updatePetName(pet.id ?: "", name, view)
                })
                updateNameDialog.show(supportFragmentManager, "UpdateNameDialog")
            }
        )
        // This listener is removed again in onDestroy.
        findViewById<ViewPager>(R.id.vpPets).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    currentDot?.isSelected = false
                    // Dot children line up one-to-one with pages because updateView builds both
                    // from the same list.
                    val dot = findViewById<LinearLayout>(R.id.llDots).getChildAt(position)
                    dot.isSelected = true
                    currentIndex = position
                    currentDot = dot
                }

            }
        )

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    /**
     * On success the returned user is saved under KEY_USER, this screen closes and ChatActivity
     * opens; the enter button always passes isDefault as true.
     */
    fun setDefault(id: String, isDefault: Boolean) {
        NetUtil.getInstance().getResult(
            this,
            Api.getInstance().create(ApiService::class.java).setDefault(
                id, isDefault
            ),
            object : OnResultListener<PetUpdateEntity>() {
                override fun onSuccess(
                    result: PetUpdateEntity?, code: Int, msg: String?
                ) {
                    SPUtil.saveObject("KEY_USER", result?.user)
                    finish()
                    startActivity(
                        Intent(
                            this@PetsHomeDetailActivity,
                            ChatActivity::class.java
                        )
                    )
                }

                override fun onFail(
                    result: PetUpdateEntity?, code: Int, msg: String?
                ) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    /**
     * The TextView gets the new name only after the server accepts it, and the returned user
     * replaces the stored KEY_USER.
     */
    fun updatePetName(id: String, name: String, view: TextView) {
        NetUtil.getInstance().getResult(
            this,
            Api.getInstance().create(ApiService::class.java).editPetName(
                id, name
            ),
            object : OnResultListener<PetUpdateEntity>() {
                override fun onSuccess(result: PetUpdateEntity?, code: Int, msg: String?) {
                    view.text = name
                    SPUtil.saveObject("KEY_USER", result?.user)
                }

                override fun onFail(result: PetUpdateEntity?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    fun getPetsOwned() {
        NetUtil.getInstance().getResult(
            this,
            Api.getInstance().create(ApiService::class.java).petsOwned(),
            object : OnResultListener<List<Pet>>() {

                override fun onSuccess(result: List<Pet>?, code: Int, msg: String?) {
                    // A null result becomes an empty list, which clears every dot and page.
                    pets = result ?: ArrayList()
                    updateView(pets)
                }

                override fun onFail(result: List<Pet>?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    /**
     * On success this screen closes with a toast; a failure has a visible effect only in the
     * insufficient-gold case.
     */
    fun purchase(id: String) {
        NetUtil.getInstance().getResult(
            this,
            Api.getInstance().create(ApiService::class.java).purchase(
                id
            ),
            object : OnResultListener<Any>() {
                override fun onSuccess(result: Any?, code: Int, msg: String?) {
                    ViewUtil.toast("宠物兑换成功")
                    finish()
                }

                override fun onFail(result: Any?, code: Int, msg: String?) {
                    when {
                        // Both the 400 code and this exact message must match; any other failure
                        // shows nothing.
                        code == 400 && msg == "USER_INSUFFICIENT_GOLD" -> {
                            val dialog = GoldNotDialog()
                            // Confirming the dialog calls ShareDialog.shareWXMini.
                            dialog.onEnterClickListener = (View.OnClickListener {
                                ShareDialog.shareWXMini()
                            })
                            dialog.show(supportFragmentManager, "GoldNotDialog")
                        }
                    }
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    /**
     * Example: for pets [a, b, c] with petId equal to b.id, currentIndex becomes 1, the second dot
     * is selected and the pager jumps to page 1. If no id matches, no dot is selected and
     * currentDot is unchanged until the next page change.
     */
    fun updateView(data: List<Pet>?) {
        // Old dots are cleared so that repeated calls do not add duplicates.
        findViewById<LinearLayout>(R.id.llDots).removeAllViews()
        data?.forEachIndexed { index, pet ->
            val dot = LayoutInflater.from(findViewById<LinearLayout>(R.id.llDots).context)
                .inflate(
                    R.layout.view_pet_dot, findViewById<LinearLayout>(R.id.llDots), false
                )
            if (petId == pet.id) {
                currentIndex = index
                dot.isSelected = true
                currentDot = dot
            } else {
                dot.isSelected = false
            }
            findViewById<LinearLayout>(R.id.llDots).addView(dot)
        }

        pagerAdapter.setData(data?.toMutableList())

        // Moves without animation; selecting the page already shown may not call onPageSelected,
        // so the dot state is set in the loop above.
        findViewById<ViewPager>(R.id.vpPets).setCurrentItem(currentIndex, false)
    }
}
