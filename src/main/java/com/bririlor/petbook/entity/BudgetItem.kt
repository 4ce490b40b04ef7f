/*
 * Holds one budget entry; every field, amounts included, is a nullable string.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class BudgetItem(
    var id : String?,
    var name : String?,
    var budget : String?,
    var budget_expense : String?,
    var budget_remaining : String?,
    var detailUrl:String?,
) : BaseEntity()
