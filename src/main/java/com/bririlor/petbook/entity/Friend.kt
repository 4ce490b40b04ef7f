/*
 * Holds a friend's nullable fields, including a mutable Pet list and nullable Boolean stared.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Friend(
    var id : String?,
    var username : String?,
    var avatar : String?,
    var pets : MutableList<Pet>?,
    var gold_rewarded : String?,
    var stared : Boolean?,
    var pet_gold : String?,
) : BaseEntity()
