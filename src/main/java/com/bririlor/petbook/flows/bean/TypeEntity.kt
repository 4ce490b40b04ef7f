/*
 * Holds a type's Int id and count, String amount, and nullable TypeAccountEntity list.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class TypeEntity(var id: Int, var name: String, var image_x2: String, var count: Int, var amount: String, var accountings: List<TypeAccountEntity>?) : BaseEntity()
