/*
 * Pairs a name and owned count with a nullable Medal list.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class MedalsEntity(
    var name: String?,
    var medals_owned: Int,
    var medals: List<Medal>?
) : BaseEntity()
