/*
 * Shows the pets in three groups (dogs, cats and specials) and reloads them from the server each
 * time the screen resumes. onResume calls getPets. Its success callback passes the response to
 * updateView, which rebuilds each group's row of tiles through updateItem and then adds one last
 * tile to the row. updateItem makes each tile open PetsHomeDetailActivity. Owned pets pass only
 * their id; unowned pets also pass the list of that group's unowned pets.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.Pet
import com.bririlor.petbook.entity.PetsEntity
import kotlinx.android.synthetic.main.activity_pets_home.*
import kotlinx.android.synthetic.main.view_pets_home_image_item.view.*
import java.util.ArrayList

class PetsHomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pets_home
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.llContent)
    }

    override fun init() {
        setStatusBarColor(true)
        findViewById<TextView>(R.id.tvTitle).text = "宠物窝"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    /**
     * Fetching here instead of in init means the tiles are rebuilt from a fresh response whenever
     * the user comes back from the detail screen.
     */
    override fun onResume() {
        super.onResume()
        getPets()
    }

    fun getPets() {
        NetUtil.getInstance().getResult(this,
            Api.getInstance().create(ApiService::class.java).pets(),
            object : OnResultListener<PetsEntity>() {
                // The result may be null, and updateView then does nothing.
                override fun onSuccess(result: PetsEntity?, code: Int, msg: String?) {
                    updateView(result)
                }

                // A failure shows the server's message; a transport error shows a fixed text
                // instead.
                override fun onFail(result: PetsEntity?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    fun updateView(data: PetsEntity?) {
        // A null response leaves the tiles from the previous load on screen.
        if (data != null) {
            // Clearing first stops repeated resumes from stacking duplicate tiles.
            llDogs.removeAllViews()
            // A fresh list for each group, which updateItem fills with that group's unowned pets
            // only.
            val dogs: ArrayList<Pet> = arrayListOf()
            // A missing group yields no pet tiles, but the row still gets its trailing tile.
            for (pet in data.dog ?: listOf()) {
                llDogs.addView(updateItem(pet, LayoutInflater.from(llDogs.context).inflate(R.layout.view_pets_home_image_item, llDogs, false).apply {
                    // Pet tiles show an image at the bottom and hide the text; the trailing tile
                    // does the reverse.
                    ivBottom.visibility = View.VISIBLE
                    tvBottom.visibility = View.GONE
                }, dogs))
            }
            // Trailing "next" tile after the pets of each group
            llDogs.addView(
                LayoutInflater.from(llDogs.context).inflate(R.layout.view_pets_home_image_item, llDogs, false).apply {
                    ivTop.setImageResource(R.drawable.ic_pet_next)
                    ivBottom.visibility = View.GONE
                    tvBottom.visibility = View.VISIBLE
                })

            llCats.removeAllViews()
            val cats: ArrayList<Pet> = arrayListOf()
            for (pet in data.cat ?: listOf()) {
                llCats.addView(updateItem(pet, LayoutInflater.from(llCats.context).inflate(R.layout.view_pets_home_image_item, llCats, false).apply {
                    ivBottom.visibility = View.VISIBLE
                    tvBottom.visibility = View.GONE
                }, cats))
            }
            llCats.addView(
                LayoutInflater.from(llDogs.context).inflate(R.layout.view_pets_home_image_item, llCats, false).apply {
                    ivTop.setImageResource(R.drawable.ic_pet_next)
                    ivBottom.visibility = View.GONE
                    tvBottom.visibility = View.VISIBLE
                })

            llSpecial.removeAllViews()
            val specials: ArrayList<Pet> = arrayListOf()
            for (pet in data.special ?: listOf()) {
                llSpecial.addView(updateItem(pet, LayoutInflater.from(llSpecial.context).inflate(R.layout.view_pets_home_image_item, llSpecial, false).apply {
                    ivBottom.visibility = View.VISIBLE
                    tvBottom.visibility = View.GONE
                }, specials))
            }
            llSpecial.addView(
                LayoutInflater.from(llDogs.context).inflate(R.layout.view_pets_home_image_item, llSpecial, false).apply {
                    ivTop.setImageResource(R.drawable.ic_pet_next)
                    ivBottom.visibility = View.GONE
                    tvBottom.visibility = View.VISIBLE
                })
        }
    }

    /**
     * Fills one inflated tile for a pet, sets its click target and returns the same view so the
     * caller can add it to the row.
     */
    fun updateItem(item: Pet, view: View, pets: ArrayList<Pet>): View {
        ImageLoader.load(item.icon_image, view.ivTop)
        if (item.is_owned == true) {
            view.setOnClickListener {
                UMCountUtil.instance()?.onClick("selectPet","点选宠物_"+item.name_cn)
                startActivity(Intent(this,PetsHomeDetailActivity::class.java)
                    .putExtra("PET_TYPE",PetsHomeDetailActivity.TYPE_OWNED)
                    .putExtra("PET_ID",item.id)
                )
            }
            view.ivLock.visibility=View.GONE
            ImageLoader.load(item.name_title_image, view.ivBottom)
        } else {
            // The click listener holds this list by reference and reads it only at click time,
            // when the loop has finished. So every unowned tile in a group sends the whole list:
            // with unowned A, owned B and unowned C, tapping A sends [A, C].
            pets.add(item)
            view.setOnClickListener {
                UMCountUtil.instance()?.onClick("selectPet","点选宠物_"+item.name_cn)
                startActivity(Intent(this,PetsHomeDetailActivity::class.java)
                    .putExtra("PET_TYPE",PetsHomeDetailActivity.TYPE_NOT_OWNED)
                    .putExtra("PETS",pets)
                    .putExtra("PET_ID",item.id)
                )
            }
            // A lock marks unowned pets, and their bottom image comes from title_image rather than
            // name_title_image.
            view.ivLock.visibility=View.VISIBLE
            ImageLoader.load(item.title_image, view.ivBottom)
        }
        return view
    }
}
