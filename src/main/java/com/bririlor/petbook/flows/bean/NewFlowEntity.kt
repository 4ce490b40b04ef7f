/*
 * Like FlowEntity, but uses NewChartEntity and one optional NewRecordEntity that groups parent and
 * child records.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class NewFlowEntity(
    var summary: String,
    var type: String,
    var chart: NewChartEntity,
    var records: NewRecordEntity?,
    var tags: List<RecordsEntity>?
) : BaseEntity()
