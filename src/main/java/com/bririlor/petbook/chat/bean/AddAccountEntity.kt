package com.bririlor.petbook.chat.bean

import com.bririlor.core.net.entity.BaseEntity

/**
 * 添加记账返回
 */
data class AddAccountEntity(
    var logged:Boolean,
    var chatting_history:List<ChatEntity>?,
    var pending:Boolean,
    var pending_data:List<PendingDataEntity>?,
    var medals:List<MedalEntity>?,
    var ref_id:String?
) : BaseEntity() {

}
