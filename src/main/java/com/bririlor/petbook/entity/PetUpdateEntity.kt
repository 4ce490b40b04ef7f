/*
 * Pairs an updated Pet with a User; either may be null.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class PetUpdateEntity(
    var pet_updated: Pet?,
    var user: User?
) : BaseEntity()
