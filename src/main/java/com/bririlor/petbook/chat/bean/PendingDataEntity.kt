package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

/**
 * All three fields are nullable, including the revenue and expense category ids held as strings.
 */
data class PendingDataEntity(
    var revenue:String?,
    var expense:String?,
    var keywords:String?,
): BaseEntity()
