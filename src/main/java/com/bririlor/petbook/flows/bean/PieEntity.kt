/*
 * Describes one chart slice with a category name, a float value, a color string and a name.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class PieEntity(
    var category_name: String,
    var value: Float,
    var color: String,
    var name: String
) : BaseEntity()
