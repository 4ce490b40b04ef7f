/*
 * Holds a gift's nullable text and image strings, nothing more.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class Gift(
    var text :String?,
    var image : String?,
) : BaseEntity()
