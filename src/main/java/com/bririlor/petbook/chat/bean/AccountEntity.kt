/*
 * Data class for one account record: its amounts and log time as strings, plus its category and
 * tags.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class AccountEntity(
    var id: Int,
    var amount: String,
    var mathematical_amount: String,
    var category: CategoryEntity,
    var log_time: String,
    var note: String,
    var type: String,
    var tags: List<TagEnity>
) : BaseEntity()
