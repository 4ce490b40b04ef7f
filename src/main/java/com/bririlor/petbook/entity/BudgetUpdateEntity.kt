/*
 * Bundles one nullable Budget with a nullable, read-only list of AssortEntity categories.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity
import com.bririlor.petbook.chat.dialog.bean.AssortEntity

data class BudgetUpdateEntity(
    var budget : Budget?,
    var category : List<AssortEntity>?,
): BaseEntity()
