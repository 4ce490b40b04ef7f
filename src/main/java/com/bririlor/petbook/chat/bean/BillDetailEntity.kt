/*
 * Holds one bill's id, note, log time and nested CategoryBean, with category_id kept as a String.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class BillDetailEntity(
    var id : Int,
    var category_id: String,
    var note: String,
    var log_time: String,
    var category: CategoryBean
) : BaseEntity()
