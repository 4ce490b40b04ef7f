package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

/**
 * The from and type codes are free strings, so a new server code needs no change here. Every
 * payload field is nullable, and which one is filled should be read from type. changeColor
 * defaults to false.
 */
data class ChatEntity(
    var from:String,//sys	系统  user	用户   pet 宠爸
    var type:String,//gift	礼品   medal 奖章  accounting记账  text  sticker_s  sticker_m   sticker_l
    var create_time:String?,
    var avatar:String?,
    var insert_time:String?,
    var accounting:AccountEntity?,
    var pet_sticker:MsgEntity?,
    var pet_message:MsgEntity?,
    var user_message:MsgEntity?,
    var multiple_accounting:MultiAccountEntity?,
    var changeColor:Boolean = false,
):BaseEntity()
