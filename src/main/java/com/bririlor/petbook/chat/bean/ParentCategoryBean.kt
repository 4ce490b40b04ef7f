/*
 * Carries a category id and a nullable name, extending BaseEntity.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class ParentCategoryBean(
    var id:Int,
    var name:String?
):BaseEntity()
