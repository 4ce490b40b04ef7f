package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * Amounts stay strings as sent, e.g. amount "680.0000" with mathematical_amount "680"; category is
 * nullable even though category_id is not.
 */
data class Record(var id: String, var log_time: String, var category_id: String, var note: String?, var amount: String, var accounting_type: String, var category: Category?,
             var mathematical_amount: String) : BaseEntity() {
    /**
     * id : 484
     * log_time : 2018-04-12
     * category_id : 50
     * note : 缝针
     * amount : 680.0000
     * accounting_type : 0
     * category : {"id":"50","name":"手术"}
     * mathematical_amount : 680
     */
}
