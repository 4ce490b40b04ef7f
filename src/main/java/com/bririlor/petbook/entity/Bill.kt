/*
 * Holds one day's totals as strings, the day label and a nullable list of Record entries.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Bill(
    var revenue: String, //收入总额
    var expense: String, //支出总额
    var day: String,
    var records: List<Record>?
) :
    BaseEntity()
