/*
 * Holds a month's summary: a Float budget, string totals and ratio, and nullable lists of day
 * strings and Bill entries.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class BillsEntity(
    var month: String,
    var budget: Float,
    var revenue: String,
    var expense: String,
    var ratio: String,
    var days_list: List<String>?,
    var list: List<Bill>?,
) :
    BaseEntity()
