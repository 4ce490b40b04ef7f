/*
 * Collects the event id strings for the analytics counters, one const per tracked user action,
 * each valued the same as its own name. Being const vals, they are inlined where they are used.
 * Events are told apart only by these strings, so two constants with different values are always
 * counted as separate events. This holds even when their comments describe the same action.
 */
package com.bririlor.core.um

object UMCountConfig {
    //增加tag标签的时候
    const val addTag = "addTag"
    /**
     * Has no description of its own; its value differs from setPetName and changePet, so events
     * logged under each are counted separately.
     */
    const val changePetName = "changePetName"
    //编辑自己的宠物名称
    const val setPetName = "setPetName"
    //修改了账单备注内容
    const val editRemark = "editRemark"
    //查看账单详情
    const val viewBillDetail = "viewBillDetail"
    //修改账单类型
    const val editTag = "editTag"
    //删除账单
    const val deleteBill = "deleteBill"
    //一键编辑账单
    const val editBill = "editBill"
    //提交一键编辑账单
    const val submitBillEdit = "submitBillEdit"
    //查看自定义标签
    const val customTag = "customTag"
    //也是一键编辑账单，提交账单的内容，基本和submitBillEdit相同
    const val submiteditBill = "submiteditBill"

    //查看账单列表
    const val viewBills = "viewBills"
    //编辑选择宠物
    const val setPet = "setPet"
    //微信授权登录
    const val wxRegLogin = "wxRegLogin"
    //查看账单
    const val viewBill = "viewBill"
    //选择宠物
    const val selectPet = "selectPet"
    //宠物图鉴入口
    const val petEntry = "petEntry"
    //快捷指令
    const val quickPhrase = "quickPhrase"
    //绑定手机号页面发送验证码
    const val bindVerifyCode = "bindVerifyCode"
    //绑定手机号
    const val bindPhoneNum = "bindPhoneNum"
    //设置预算
    const val setBudget = "setBudget"
    //删除快捷指令
    const val deleteShortcut = "deleteShortcut"
    //编辑月份
    const val changeMonth = "changeMonth"
    //编辑时间
    const val editTime = "editTime"
    //查看年月账单分类
    const val viewReclassBill = "viewReclassBill"
    //编辑账单金额
    const val editAmount = "editAmount"
    //好友列表好友跳转统计
    const val myFriend = "myFriend"
    //邀请好友列表好友跳转统计
    const val inviteFriend = "inviteFriend"
    //好友宠物查看统计
    const val friendPet = "friendPet"
    //掌柜和宠物对话
    const val sendWord = "sendWord"
    //换羽
    const val exchangePet = "exchangePet"
    //编辑记账本名称
    const val setMyName = "setMyName"
    //框架中好友入口统计
    const val friendEntry = "friendEntry"
    /**
     * Like changePetName, it has no description; its value is distinct from changePetName and
     * exchangePet, so its events are never merged with theirs.
     */
    const val changePet = "changePet"
    //图鉴统计
    const val badgeEntry = "badgeEntry"
    //用户协议
    const val userProtocal = "userProtocal"
    //反馈使用弹窗打开
    const val reportBillError = "reportBillError"
    //反馈
    const val feedback = "feedback"
    //打开账单固定报表
    const val chart = "chart"
}
