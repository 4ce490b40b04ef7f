/*
 * Pairs mutable revenue and expense AccountEntity lists with their string totals; only group_id
 * may be null.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class MultiAccountEntity(
    var group_id:String?,
    var revenue_sum: String,
    var expense_sum: String,
    var revenue: MutableList<AccountEntity>,
    var expense: MutableList<AccountEntity>,
) : BaseEntity()
