/*
 * Holds nullable page, succeeded and failed strings for a title.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class AddBillDetailTitleEntity(
    var page:String?,
    var succeeded:String?,
    var failed:String?
) : BaseEntity()
