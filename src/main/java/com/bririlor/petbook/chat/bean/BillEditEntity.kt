/*
 * Holds an editable bill: id, the amount in two String forms, a CategoryEntity, log time, note,
 * type text and a nullable tag list.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class BillEditEntity(
    var id: Int,
    var amount: String,
    var mathematical_amount: String,
    var category: CategoryEntity,
    var log_time : String,
    var note : String,
    var type : String,
    var tags :  List<TagEnity>?
) : BaseEntity()
