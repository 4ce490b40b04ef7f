/*
 * Holds one accounting entry's note, amount, log_time and id, all as strings.
 */
package com.bririlor.petbook.flows.bean

import com.bririlor.core.net.entity.BaseEntity

data class TypeAccountEntity(var note: String, var amount: String, var log_time: String, var id: String) : BaseEntity()
