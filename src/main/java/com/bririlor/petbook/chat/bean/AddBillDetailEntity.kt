/*
 * Groups a title with lists of succeeded and failed bill details.
 */
package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

data class AddBillDetailEntity(
    var title:AddBillDetailTitleEntity?,
    var succeeded:List<BillDetailEntity>?,
    var failed:List<BillDetailEntity>?
) : BaseEntity()
