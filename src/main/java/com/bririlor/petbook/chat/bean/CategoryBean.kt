/*
 * Describes a category by id, parent id and name, with a non-null ParentCategoryBean.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class CategoryBean (
    var id :  Int,
    var parent_id :  Int,
    var name :  String,
    var parent: ParentCategoryBean
) : BaseEntity()
