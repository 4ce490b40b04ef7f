/*
 * Pairs a nullable list of TypeAccountEntity items with the page_end flag.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class TypeAccountMoreEntity(var page_end: Boolean, var accountings: List<TypeAccountEntity>?) : BaseEntity()
