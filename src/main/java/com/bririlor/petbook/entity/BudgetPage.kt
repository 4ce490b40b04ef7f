/*
 * Pairs nullable string totals with a nullable, mutable list of BudgetItem entries.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class BudgetPage(
    var budget : String?,
    var expense :String?,
    var surplus :String?,
    var days_remaining :String?,
    var list : MutableList<BudgetItem>?
) : BaseEntity()
