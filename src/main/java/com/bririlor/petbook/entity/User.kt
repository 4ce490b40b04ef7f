/*
 * Holds one user's profile as a mutable data class, keeping amounts such as budget and gold_remain
 * as nullable strings rather than numbers.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * Only friends_count and is_master_name_updated are non-null, so each construction must supply
 * them; equals compares every property, lists included.
 */
data class User(
    var id: String?,
    var username: String?,
    var avatar: String?,
    var budget: String?,
    var expense: String?,
    var expense_budget_ratio: String?,
    var birthday: String?,
    var job: String?,
    var master_name: String?,
    var received_christmas_gift: String?,
    var gold_remain: String?,
    var diamond_remain: String?,
    var pets: Pets?,
    var tags: List<Tag>?,
    var medals: List<Medal>?,
    var is_authorized: Boolean?,
    var banner_image: String?,
    var chatting_avatar: String?,
    var accounting_icon_image: String?,
    var banner_color: String?,
    var friends_count:Int,
    var is_master_name_updated:Boolean,
    var mine_banner_image:String?,
    var mine_banner_link:String?,
    var mobile:String?
) : BaseEntity()
