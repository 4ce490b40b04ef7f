/*
 * Callback that receives the record group entity that was clicked.
 */
package com.bririlor.petbook.flows

import com.bririlor.petbook.flows.bean.RecordsEntity

interface IItemClickListener {
    fun onItemClick(entity: RecordsEntity)
}
