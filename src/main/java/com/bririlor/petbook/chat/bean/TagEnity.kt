package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

/**
 * One bill tag ({id, name}); a tag typed locally keeps id 0 until the server adds it.
 */
class TagEnity : BaseEntity() {
    /**
     * A reply without an id keeps 0 and so looks like a locally typed tag.
     */
    var id: Int = 0
    var name: String = ""
}
