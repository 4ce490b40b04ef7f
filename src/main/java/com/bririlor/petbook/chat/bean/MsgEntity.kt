/*
 * Only content is required; day, both counts and type fall back to defaults.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class MsgEntity(
    var content:String,//记录
    var day:String = "",
    var matched_count:Int = 0,
    var unmatched_count:Int = 0,
    var type:String = "remark"
):BaseEntity()
