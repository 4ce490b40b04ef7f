/*
 * Adds no properties, so it carries only what BaseEntity defines.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

class MobileCodeEntity : BaseEntity()
