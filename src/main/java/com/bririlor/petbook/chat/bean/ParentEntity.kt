/*
 * Holds an id, non-null name and integer accounting_type, extending BaseEntity.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class ParentEntity(
    var id:Int,
    var name:String,
    var accounting_type:Int,
) : BaseEntity()
