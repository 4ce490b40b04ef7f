/*
 * Holds a nullable list of top word strings, extending BaseEntity.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class HotWordEntity(
    var top_words:List<String>?,
):BaseEntity()
