/*
 * Groups RecordsEntity items into optional parent and child lists.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class NewRecordEntity(
    var parent: List<RecordsEntity>?,
    var child: List<RecordsEntity>?
) : BaseEntity()
