package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * 宠物相关的实体类
 */
data class Pet(
    var id: String?,
    var name: String?,
    var name_en: String?,
    var name_cn: String?,
    var description: String?,
    var is_free: Boolean?,
    var is_owned: Boolean?,
    var is_default: Boolean?,
    var gold: Int,
    var diamond: Int,
    var title_image: String?,
    var name_title_image: String?,
    var choose_image: String?,
    var banner_color : String?,
    var avatar : String?,
    var emoji : String?,
    var image_file: String?,
    var image_url: String?,
    var pet_type: String?,
    var background_image: String?,
    var pet_icon: String?,
    var friend_pet_icon: String?,
    var icon_image: String?,
    var banner_pet: String?

) : BaseEntity()
