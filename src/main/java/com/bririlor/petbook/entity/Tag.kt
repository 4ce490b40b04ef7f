/*
 * Holds a tag's id and name as nullable strings.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Tag(var id: String?, var name: String?
) : BaseEntity() {
    /**
     * id : 23
     * name : 搜索引擎
     */
}
