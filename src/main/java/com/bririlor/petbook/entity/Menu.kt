/*
 * Holds one menu entry; every field, including the integer tag, is nullable.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Menu(
    var name: String?,
    var icon: String?,
    var tips: String?,
    var tag: Int?,
    var url: String?
) : BaseEntity()
