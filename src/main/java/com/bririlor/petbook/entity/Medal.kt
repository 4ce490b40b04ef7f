/*
 * Holds one medal as mutable, mostly nullable string properties; count, total and owned are never
 * null.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Medal(
    var name: String?,
    var reward: String?,
    var reward_type: String?,
    var value: String?,
    var type: String?,
    var count: Int,
    var limit: String?,
    var icon: String?,
    var owned: Boolean,
    var total: Int,
    var image: String?
) : BaseEntity()
