/*
 * Groups a count, an optional default Pet and a mutable Pet list.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Pets(
    var count: Int,
    var default: Pet?,
    var list: MutableList<Pet>?
) : BaseEntity()
