/*
 * Groups Pet entries into three nullable lists: dog, cat and special.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class PetsEntity(var dog: List<Pet>?, var cat: List<Pet>?, var special: List<Pet>?
) : BaseEntity() {
    /**
     * dog : []
     * cat : []
     * special : []
     */
}
