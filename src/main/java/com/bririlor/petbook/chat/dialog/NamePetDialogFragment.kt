/*
 * Adapts the name dialog for naming a pet. After the base wiring it shows the image view, loads
 * petIcon into it when the value is not empty, replaces the title and description, and moves views
 * down with top margins in raw pixels. These are 160 on the container and 60 on the title.
 */
package com.bririlor.petbook.chat.dialog

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bririlor.core.image.ImageLoader
import kotlinx.android.synthetic.main.dialog_name.*

class NamePetDialogFragment : NameDialogFragment() {


    override fun setupView() {
        super.setupView()
        dialog_img.visibility = View.VISIBLE
        if(!TextUtils.isEmpty(petIcon)) {
            ImageLoader.load(petIcon, dialog_img)
        }

        tvDialogTitle.text = "给我取个名字吧!"
        tvDialogDes.text = "后续可以在设置中更改"

        // Copies the current width and height into FrameLayout params, so the margins apply within
        // a FrameLayout parent.
        val paramsA = FrameLayout.LayoutParams(llDialogLayout.layoutParams)
        paramsA.setMargins(0,160,0,0)
        llDialogLayout.layoutParams = paramsA

        val paramsB = LinearLayout.LayoutParams(tvDialogTitle.layoutParams)
        paramsB.setMargins(0,60,0,0)
        tvDialogTitle.layoutParams = paramsB
    }

    var petIcon: String? = null

    // Must be called before the view is created, because setupView reads petIcon only once.
    fun setPetIcon_2(iconUrl: String?): NamePetDialogFragment {
        this.petIcon = iconUrl
        return this
    }
}
