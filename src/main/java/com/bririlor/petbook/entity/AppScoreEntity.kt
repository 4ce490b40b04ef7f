/*
 * Carries a single showDialog flag as a BaseEntity record.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

data class AppScoreEntity(var showDialog : Boolean) : BaseEntity()
