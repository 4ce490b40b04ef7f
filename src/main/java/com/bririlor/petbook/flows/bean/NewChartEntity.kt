/*
 * Like ChartEntity, but splits slices into optional parent and child PieEntity lists.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class NewChartEntity(
    var type: String,
    var parent: List<PieEntity>?,
    var child: List<PieEntity>?
) : BaseEntity()
