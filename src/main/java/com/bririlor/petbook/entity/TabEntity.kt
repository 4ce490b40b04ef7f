package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * Type is kept as a string, so values like "-1" are compared as text.
 */
data class TabEntity(var name: String, var type: String, var tag: String, var url: String?
) : BaseEntity() {
    /**
     * name : 就差一步
     * type : -1
     * tag : shortcut
     * url :
     */
}
