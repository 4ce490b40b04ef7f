package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity
import com.bririlor.petbook.chat.dialog.bean.AssortEntity

/**
 * 预算模型
 */
data class Budget(
    var id: String?,
    var name: String?,
    var month: String?,
    var amount: String?,
    var limit_amount: String?,
    var category: List<AssortEntity.AssortDetailEntity>?
) : BaseEntity()
