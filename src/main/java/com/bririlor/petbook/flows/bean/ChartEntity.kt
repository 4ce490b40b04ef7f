/*
 * Pairs a chart type string with an optional list of PieEntity slices.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class ChartEntity(
    var type: String,
    var data: List<PieEntity>?
) : BaseEntity()
