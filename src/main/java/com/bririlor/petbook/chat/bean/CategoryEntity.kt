/*
 * Describes a category by id, name and integer accounting type, with an optional ParentEntity.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class CategoryEntity(
    var id :  Int,
    var name :  String,
    var accounting_type :  Int,
    var parent: ParentEntity?
) : BaseEntity()
