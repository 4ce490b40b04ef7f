/*
 * Pairs a nullable list of tags with a non-null list of tags, extending BaseEntity.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class AddTagEntity(
    var added_tags: List<TagEnity>?,
    var tags: List<TagEnity>
): BaseEntity()
