/*
 * Holds a required name and image_x2 string; neither field accepts null.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Category(
    var name : String,
    var image_x2 : String ,
) : BaseEntity()
