/*
 * Pairs a user with a menu list; both may be null.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class UserEntity(
    var user : User?,
    var menu:List<Menu>?,
):BaseEntity()
