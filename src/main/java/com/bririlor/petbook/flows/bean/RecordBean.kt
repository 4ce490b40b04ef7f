/*
 * Holds one record row's name, icon, count and sum, all as strings.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class RecordBean(var name: String, var icon: String, var count: String, var sum: String) : BaseEntity()
