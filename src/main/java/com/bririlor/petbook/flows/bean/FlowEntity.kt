/*
 * Bundles a summary, a type, one required chart, and optional record and tag lists.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class FlowEntity(
    var summary: String,
    var type: String,
    var chart: ChartEntity,
    var records: List<RecordsEntity>?,
    var tags: List<RecordsEntity>?
) : BaseEntity()
