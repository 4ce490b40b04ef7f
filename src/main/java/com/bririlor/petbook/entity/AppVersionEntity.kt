/*
 * Mutable data holder extending BaseEntity with two update flags and four non-null string fields.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class AppVersionEntity(
    var isUpdate: Boolean,
    var forceUpdate: Boolean,
    var newVersion: String,
    var updateDescription: String,
    var apkUrl: String,
    var size: String
) : BaseEntity()
