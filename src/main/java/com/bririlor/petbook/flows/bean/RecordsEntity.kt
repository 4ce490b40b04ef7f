/*
 * Groups RecordBean rows under a named, colored total; id and records may be null.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class RecordsEntity(var id: String?,
        var name: String,
        var count: String,
        var sum: String,
        var color: String,
        var records: List<RecordBean>?) : BaseEntity()
