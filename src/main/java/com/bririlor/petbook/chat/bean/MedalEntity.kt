package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

/**
 * Every field is non-null and has no default. Apart from the Int count, the values, including
 * limit and value, stay as strings.
 */
data class MedalEntity(
    var name:String,
    var reward:String,
    var reward_type:String,
    var value:String,
    var type:String,
    var count:Int,
    var limit:String,
    var icon:String,
):BaseEntity()
