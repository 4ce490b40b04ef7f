/*
 * Screen where the user keeps accounts by chatting with a pet: typed text or a tapped shortcut
 * phrase goes to the server, and a pet "loading" entry stands in until the reply arrives. Reply
 * messages are then fed into the list one per second through ChatHandler. A single chatList backs
 * ChatAdapter. sendAccount appends to it, addAccount removes the placeholder on each outcome, and
 * loadChatLog appends the newest page on resume or prepends older pages on pull-to-refresh. When
 * the log is empty and the pet naming flag is still set, a locally built guide (name the pet, then
 * introduce yourself, then a greeting) is shown instead, and each step of the guide queues the
 * next one. Bill entries lead to editing, error reports and a tagging chain: getAllTags, then
 * optionally addTagToServer, then relatedBill.
 */
package com.bririlor.petbook.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.AddBillDetailActivity
import com.bririlor.petbook.activity.BillEditActivity
import com.bririlor.petbook.activity.MyInfoActivity
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.adapter.ChatAdapter
import com.bririlor.petbook.chat.adapter.IItemClickCallBack
import com.bririlor.petbook.chat.adapter.IRecycleItemEvent
import com.bririlor.petbook.chat.adapter.ShortcutAdapter
import com.bririlor.petbook.chat.bean.AddAccountEntity
import com.bririlor.petbook.chat.bean.AddTagEntity
import com.bririlor.petbook.chat.bean.ChatEntity
import com.bririlor.petbook.chat.bean.HotWordEntity
import com.bririlor.petbook.chat.bean.MedalEntity
import com.bririlor.petbook.chat.bean.MsgEntity
import com.bririlor.petbook.chat.bean.TagEnity
import com.bririlor.petbook.chat.dialog.AddTagBottomDialog
import com.bririlor.petbook.chat.dialog.AskBottomDialog
import com.bririlor.petbook.chat.dialog.NameDialogFragment
import com.bririlor.petbook.chat.dialog.NamePetDialogFragment
import com.bririlor.petbook.chat.dialog.OrderDialogManager
import com.bririlor.petbook.chat.dialog.RewardCoinDialogFragment
import com.bririlor.petbook.chat.dialog.TaggingDialogFragment
import com.bririlor.petbook.chat.dialog.ViewNoteDialogFragment
import com.bririlor.petbook.entity.PetUpdateEntity
import com.bririlor.petbook.entity.User
import com.bririlor.petbook.widget.ChatRefreshHeader
import kotlinx.android.synthetic.main.activity_chat.*
import java.lang.ref.WeakReference

class ChatActivity : BaseActivity() {

    override fun getPaddingView(): View? {
        return findViewById(R.id.paddingView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    /**
     * Created with the activity and with no Looper argument, so it is bound to the thread that
     * builds the activity. Every entry queued by loadChatHistory is appended on that thread, and
     * onDestroy clears whatever is still queued.
     */
    private val chatHandler = ChatHandler(this, this)
    private var shortcutAdapter: ShortcutAdapter? = null
    private var shortcutList: ArrayList<String>? = null
    /**
     * Shared list behind chatAdapter. It stays null until the first send or the first non-empty
     * log load. While an addAccount request is in flight, its last element is the pet loading
     * placeholder.
     */
    var chatAdapter: ChatAdapter? = null
    var chatList: ArrayList<ChatEntity>? = null
    /**
     * Icon used for pet entries. sendAccount fills it lazily from the stored user, and
     * getLocalData and sayGreetChat overwrite it every time they run.
     */
    private var petLocalIcon: String? = null
    // The user's default pet, the one being named.
    private val petId: String
        get() = SPUtil.getObject("KEY_USER", User::class.java)?.pets?.default?.id ?: ""

    override fun init() {
        tvTitle.setText("记账")
        setStatusBarColor(true)
        ivBack.setOnClickListener {
            finish()
        }

        // Only pull-down is used. It fetches the page older than the oldest loaded entry, using
        // that entry's create_time as the cursor. With a null or empty list no request is made.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setRefreshHeader(ChatRefreshHeader(this))
        refreshLayout.setOnRefreshListener {
            chatList?.takeIf { it.isNotEmpty() }?.apply {
                loadChatLog(chatList!!.get(0).create_time!!, isLoadHistory = true)
            }
        }

        tvBtnSend.setOnClickListener {
            // Input is trimmed, and blank input leaves the field untouched and sends nothing.
            val s = etMsg.text.toString().trim()
            if (TextUtils.isEmpty(s)) {
                return@setOnClickListener
            }
            etMsg.setText("")
            hideSoftKeyboard()
            UMCountUtil.instance()?.onClick("sendWord", "发送对话")

            sendAccount(s)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        chatAdapter = ChatAdapter(this)
        recyclerView.adapter = chatAdapter
        // Each item callback records a click event and then opens a screen or dialog for the
        // tapped entry.
        chatAdapter?.setItemCallBack(object : IItemClickCallBack {
            override fun onEditClick(bean: ChatEntity, pos: Int) {
                UMCountUtil.instance()?.onClick("editBill", "编辑记账")

                startActivity(BillEditActivity.makeIntent(this@ChatActivity, bean.accounting!!.id))
            }

            override fun onAddTagClick(bean: ChatEntity, pos: Int) {
                UMCountUtil.instance()?.onClick("addTag", "添加记账标签")

                showAddTagDialog(bean, pos)
            }

            override fun onMultiEditClick(bean: ChatEntity, pos: Int) {
                UMCountUtil.instance()?.onClick("viewBills", "查看多笔记账详情")

                // The multi-bill detail screen opens only when the entry carries a non-empty group
                // id.
                if (bean.multiple_accounting != null
                        && !bean.multiple_accounting!!.group_id.isNullOrEmpty()) {
                    val intent = AddBillDetailActivity.makeIntentWithMulti(
                            this@ChatActivity,
                            bean.multiple_accounting?.group_id ?: "")
                    startActivity(intent)
                }
            }

            override fun onErrorClick(bean: ChatEntity, pos: Int) {
                UMCountUtil.instance()?.onClick("reportBillError", "记账报错")

                // The report is only posted from the dialog's OK button, with bill id 0 when the
                // entry has no accounting.
                TaggingDialogFragment().apply {
                    setOkBtn(event = View.OnClickListener {
                        reportBillError(bean.accounting?.id ?: 0)
                    })
                }.show(supportFragmentManager, "taggingDialog")
            }

            override fun onItemClick(bean: ChatEntity, pos: Int) {
                // A match against the introduce-yourself prompt built by getLocalData selects the
                // owner naming path. Any other tapped entry is treated as the pet naming prompt. A
                // user whose name was already set is sent to the profile screen instead of the
                // dialog.
                if (TextUtils.equals("点击介绍下自己", bean.user_message!!.content)) {
                    UMCountUtil.instance()?.onClick("setMyName", "为自己命名")

                    val user = SPUtil.getObject("KEY_USER", User::class.java)
                    if (user.is_master_name_updated) {
                        startActivity(Intent(this@ChatActivity, MyInfoActivity::class.java))
                    } else {
                        showNameDialog(pos)
                    }
                } else {
                    UMCountUtil.instance()?.onClick("setPetName", "为萌宠取名")

                    showNamePetDialog(pos)
                }
            }

            override fun onAssortClick(bean: ChatEntity, pos: Int) {
                // Entries of type matched_category open the day and type detail screen, and only
                // when pet_message is present. Every other type shows the notes dialog.
                if (TextUtils.equals("matched_category", bean.type)) {
                    UMCountUtil.instance()?.onClick("viewReclassBill", "未识别分类详情")

                    if (bean.pet_message != null) {
                        startActivity(AddBillDetailActivity.makeIntent(
                                this@ChatActivity,
                                bean.pet_message?.day ?: "",
                                bean.pet_message?.type ?: ""))
                    }
                } else {
                    ViewNoteDialogFragment().show(supportFragmentManager, "viewNoteDialogFragment")
                }
            }
        })

        initChatShortcutView()
    }

    override fun onResume() {
        super.onResume()

        // Each resume rebuilds the chat. The list is cleared rather than nulled, so loadChatLog
        // appends the newest page into the same instance the adapter already holds.
        refreshLayout.setEnableRefresh(true)
        chatList?.clear()
        loadTopWords()
        loadChatLog()
    }

    override fun onPause() {
        hideSoftKeyboard()
        super.onPause()
    }

    override fun onDestroy() {
        // Replies still queued for the closed screen are dropped with it.
        chatHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun reportBillError(id: Int) {
        // Posts a bill error report; success only shows a toast and changes nothing on screen.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).reportError(id), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("记账反馈成功！！！")
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：$error")
            }
        })
    }

    /**
     * 加载快捷短语
     */
    private fun loadTopWords() {
        // The shortcut row is shown only when top_words is non-empty and hidden otherwise. On
        // failure or error its visibility stays as it was.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).topWords, object : OnResultListener<HotWordEntity>() {
            override fun onSuccess(result: HotWordEntity?, code: Int, msg: String?) {
                if (result != null && !result.top_words.isNullOrEmpty()) {
                    rvShortcut.visibility = View.VISIBLE
                    shortcutAdapter?.setData(result.top_words!!)
                } else {
                    rvShortcut.visibility = View.GONE
                }
            }

            override fun onFail(result: HotWordEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常：$error")
            }
        })
    }

    private fun sendAccount(s: String) {
        // The list is created lazily. The pet icon is resolved once from the stored user, with a
        // fixed fallback icon.
        if (chatList == null) {
            chatList = ArrayList()
        }
        if (petLocalIcon.isNullOrEmpty()) {
            petLocalIcon = SPUtil.getObject("KEY_USER", User::class.java).pets?.default?.icon_image
                    ?: "https://assets.example/pets/hashiqi/avatar@2x.png"
        }
        // Two entries are appended: the user's text and a pet entry of type loading. The
        // placeholder must stay last, because every addAccount outcome removes the last element.
        // Example: [a, b] becomes [a, b, user, loading]; a reply with two history entries drops
        // loading, and the two entries then arrive at 0 s and 1 s.
        chatList?.apply {
            add(ChatEntity("user", "text", null,
                    "https://assets.example/pets/hashiqi/avatar@2x.png", null, null, null, null,
                    MsgEntity(s), null, false))
            add(ChatEntity("pet", "loading", null, petLocalIcon, null, null, null, null, null, null))
        }
        chatAdapter?.setData(chatList)
        recyclerView.scrollToPosition(chatList?.lastIndex ?: 0)

        addAccount(s)
    }

    private fun initChatShortcutView() {
        // Horizontal row of phrases. A tap appends the phrase to the trimmed current text, moves
        // the cursor to the end and shows the keyboard.
        rvShortcut.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        shortcutAdapter = ShortcutAdapter(this)
        shortcutAdapter?.setItemCallback(object : IRecycleItemEvent {
            override fun onItemClick(selectedStr: String) {
                showSoftKeyboard(etMsg)
                etMsg.setText(etMsg.text.toString().trim() + selectedStr)
                etMsg.setSelection(etMsg.text.length)

                UMCountUtil.instance()?.onClick("quickPhrase", "点选快捷短语")
            }
        })

        rvShortcut.setAdapter(shortcutAdapter)
    }

    /**
     * With the defaults this is a first send of free text: type auto, v "2", no categories and an
     * empty ref. The pending path calls it again with the chosen category ids and the server's ref
     * id.
     */
    private fun addAccount(dataStr: String = "",
                           type: String = "auto",
                           v: String = "2",
                           categoryId: List<String> = listOf(),
                           refId: String = "") {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).sendChatMsg(dataStr, type, v, categoryId, refId), object : OnResultListener<AddAccountEntity>() {
            override fun onSuccess(result: AddAccountEntity?, code: Int, msg: String?) {
                if (result != null) {
                    // A non-empty chatting_history replaces the placeholder with the server's
                    // entries, fed in one per second.
                    if (!result.chatting_history.isNullOrEmpty()) {
                        chatList?.removeAt(chatList!!.lastIndex)
                        loadChatHistory(result.chatting_history!!)
                    } else if (result.pending && !result.pending_data.isNullOrEmpty()) {
                        if (!result.pending_data.isNullOrEmpty()) {
                            var list = ArrayList<String>()
                            var refid = result.ref_id ?: ""
                            for (pendingData in result.pending_data!!) {
                                Log.d("ChatDebug", "keyword = ${pendingData.keywords}")
                                if (!pendingData.revenue.isNullOrEmpty() && !pendingData.expense.isNullOrEmpty()) {
                                    var askBottomDialog = AskBottomDialog()
                                    askBottomDialog.contentStr = pendingData.keywords
                                    askBottomDialog.setBtnCallBack(pendingData, object : AskBottomDialog.IBtnClick {
                                        override fun onBtnCallBack(id: String) {
                                            list.add(id)
                                        }
                                    })
                                    OrderDialogManager.instance.addDialog(askBottomDialog)
                                }
                            }
                            // The placeholder stays in place while the dialogs are open. In the
                            // notify callback, an empty choice list removes it. Otherwise the same
                            // text is sent again with the chosen ids and ref_id, and that second
                            // request's outcome removes the placeholder.
                            OrderDialogManager.instance.setNotify(object : OrderDialogManager.INotify {
                                override fun onNotify() {
                                    if (list.size == 0) {
                                        chatList?.removeAt(chatList!!.lastIndex)
                                        chatAdapter?.setData(chatList)
                                    } else {
                                        addAccount(dataStr, categoryId = list, refId = refid)
                                    }
                                }
                            }).showDialog(supportFragmentManager)
                        }
                    } else {
                        // Nothing to replay and nothing pending: the placeholder goes.
                        chatList?.removeAt(chatList!!.lastIndex)
                        chatAdapter?.setData(chatList)
                    }
                    //弹出对话框
                    var medals = result.medals
                    if (medals != null && medals.isNotEmpty()) {
                        for (it in medals) {
                            dealReward(it)
                        }
                    }
                } else {
                    // A null result counts as a failure. The placeholder is removed.
                    chatList?.removeAt(chatList!!.lastIndex)
                    chatAdapter?.setData(chatList)
                    ViewUtil.toast("记账失败返回数据为null")
                }

            }

            override fun onFail(result: AddAccountEntity?, code: Int, msg: String?) {
                // Failure and error both drop the placeholder so the list matches what was
                // actually stored.
                chatList?.removeAt(chatList!!.lastIndex)
                chatAdapter?.setData(chatList)
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                chatList?.removeAt(chatList!!.lastIndex)
                chatAdapter?.setData(chatList)
                ViewUtil.toast("网络异常：$error")
            }
        })
    }

    /**
     * 加载历史记录
     */
    fun loadChatHistory(list: List<ChatEntity>) {
        // Each entry is posted with a delay of index × 1000 ms, so three entries appear at 0, 1
        // and 2 s. Delays count from this call, so two calls made close together interleave their
        // entries.
        var index = 0
        for (it in list) {
            chatHandler.apply {
                sendMessageDelayed(obtainMessage().apply {
                    obj = it
                }, (index * 1000).toLong())
            }
            index += 1
        }
    }

    /**
     * A daily medal shows a short bottom toast built from value, reward, count and limit. For
     * example, value 5 with count 2 and limit 3 reads "+5" then the reward text, then "(2/3)". Any
     * other medal type opens the coin dialog.
     */
    fun dealReward(entity: MedalEntity) {
        if (TextUtils.equals("daily", entity.type)) {
            showToast("+${entity.value}" + "${entity.reward}(${entity.count}/${entity.limit})").show()
        } else {
            RewardCoinDialogFragment().apply {
                setData(entity.count.toString(), entity.value, entity.icon)

            }.show(supportFragmentManager, "coinDialog")

        }
    }

    private var chatToast: Toast? = null

    /**
     * The Toast is built once with bottom gravity, an 80 dp offset and a short duration, then
     * reused. Each call inflates a fresh text view for it. The caller must call show() on the
     * returned toast.
     */
    private fun showToast(msg: String, context: Context = applicationContext): Toast {
        if (chatToast == null) {
            chatToast = Toast(context)
            chatToast?.setGravity(Gravity.BOTTOM, 0, AndroidUtil.dp2px(80f))
            chatToast?.setDuration(Toast.LENGTH_SHORT)
        }
        val textView = LayoutInflater.from(context).inflate(R.layout.view_toast, null) as TextView
        textView.text = msg
        chatToast?.view = textView

        return chatToast!!
    }

    /**
     * handleMessage appends msg.obj, which must be a ChatEntity, to the activity's non-null
     * chatList. It then refreshes the adapter and scrolls to the new last entry. Nothing happens
     * once the weakly held activity has been cleared.
     */
    class ChatHandler(private val chatActivity: ChatActivity,
                      activity: BaseActivity
    ) : Handler() {

        private var weakReference: WeakReference<BaseActivity>? = WeakReference(activity)
        override fun handleMessage(msg: Message?) {
            Log.d("ChatDebug", "handleMessage....")
            weakReference?.get()?.apply {
                msg?.obj.run {
                    chatActivity.chatList!!.add(msg?.obj as ChatEntity)
                    chatActivity.chatAdapter?.setData(chatActivity.chatList)
                    chatActivity.recyclerView.scrollToPosition(chatActivity.chatList!!.lastIndex)
                    return
                }
            }
        }

    }


    /**
     * An empty createTime requests the newest page, 10 entries by default. With isLoadHistory the
     * request pages backwards from the given create_time, and the refresh header is closed on
     * every outcome.
     */
    private fun loadChatLog(createTime: String = "",
                            perPage: Int = 10,
                            isLoadHistory: Boolean = false
    ) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).getChatLog(createTime, perPage), object : OnResultListener<List<ChatEntity>>() {
            override fun onSuccess(result: List<ChatEntity>?, code: Int, msg: String?) {
                if (isLoadHistory) refreshLayout?.finishRefresh()
                // An empty chat whose pet is not named yet starts with the naming guide.
                if (SPUtil.getBoolean("PRF_SET_PET_NAME", true) && result.isNullOrEmpty() && chatList.isNullOrEmpty()) {
                    // Arguments false, false give only the first guide pair: the pet's greeting
                    // and the tap-to-name-me prompt.
                    chatList = getLocalData(false, false)
                    chatAdapter?.setData(chatList)
                }

                if (!result.isNullOrEmpty()) {
                    if (chatList == null) {
                        // On the first load the returned list itself becomes chatList, so later
                        // appends go into that instance.
                        chatList = result as ArrayList<ChatEntity>
                    } else {
                        if (isLoadHistory) {
                            // Older entries go in front, and the scroll target is result.size, the
                            // entry that was first before. Example: 10 fetched onto 15 gives 25
                            // entries and a scroll to index 10.
                            chatList!!.addAll(0, result)
                        } else {
                            chatList!!.addAll(result)
                        }
                    }
                    chatAdapter?.setData(chatList)
                    recyclerView.scrollToPosition(
                            if (isLoadHistory) result.size else chatList!!.size.minus(1))

                }
            }

            override fun onFail(result: List<ChatEntity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
                if (isLoadHistory) refreshLayout?.finishRefresh()
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
                if (isLoadHistory) refreshLayout?.finishRefresh()
            }

        })
    }

    fun showAddTagDialog(bean: ChatEntity, pos: Int) {
        // Tagging needs the full tag list first, so the dialog opens only after getAllTags
        // succeeds.
        getAllTags(bean, pos);
    }

    /**
     * 设置用户昵称弹窗
     */
    fun showNameDialog(pos: Int) {
        // Owner naming dialog with its hint shown. Confirming posts the name to the server.
        NameDialogFragment().apply {
            showHint = true;
            setPostiveBtn(null, object : NameDialogFragment.INameCallback {
                override fun callback(name: String) {
                    setUserNameByNet(name, pos)
                }
            })
        }.show(supportFragmentManager, "NameDialogFragment")
    }

    /**
     * On success the stored user is updated before sayGreetChat runs, because the greeting reads
     * master_name from storage. The greeting pair is then fed in one per second.
     */
    private fun setUserNameByNet(name: String, pos: Int) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).setUserName(name), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("修改成功");
                val user = SPUtil.getObject("KEY_USER", User::class.java);
                // The stored user takes the new name, which the greeting below reads.
                user.is_master_name_updated = true
                user.master_name = name
                SPUtil.saveObject("KEY_USER", user)

                loadChatHistory(sayGreetChat())
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg);
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常 - $error");
            }
        })
    }


    /**
     * 设置给宠物取名弹窗
     */
    fun showNamePetDialog(pos: Int) {
        // Pet naming dialog showing the default pet's icon. Confirming posts the name through
        // setPetNameByNet.
        val user = SPUtil.getObject("KEY_USER", User::class.java)
        NamePetDialogFragment().apply {
            setPostiveBtn(null, object : NameDialogFragment.INameCallback {
                override fun callback(name: String) {
                    setPetNameByNet(name, pos)
                }
            })
            setPetIcon_2(user.pets?.default?.icon_image)
        }.show(supportFragmentManager, "NamePetDialogFragment")
    }

    /**
     * 构造本地引导对话
     */

    private fun getLocalData(isLoadHistory: Boolean = true, setPetName: Boolean = true): ArrayList<ChatEntity> {
        val user = SPUtil.getObject("KEY_USER", User::class.java)
        petLocalIcon = user.pets?.default?.icon_image ?: "https://assets.example/pets/hashiqi/avatar@2x.png"
        val petName = user.pets?.default?.name ?: "柯基"
        val chatList = ArrayList<ChatEntity>()
        if (!isLoadHistory) {
            if (!setPetName) {
                chatList.also {
                    it.add(ChatEntity("pet", "text", "", petLocalIcon, null, null, null,
                            MsgEntity("主人你好啊，先互相认识下吧，我是$petName，主人想怎么称呼我呢"),
                            null, null))

                    it.add(ChatEntity("user", "text", null,
                            "https://assets.example/pets/hashiqi/avatar@2x.png", null, null, null, null,
                            MsgEntity("点击给我取个名字"), null, true))
                }
            } else {
                chatList.also {
                    it.add(ChatEntity("pet", "text", null, petLocalIcon, null, null, null,
                            MsgEntity("太好啦，我超喜欢这个名字！主人也介绍下自己吧～"), null, null))
                    it.add(ChatEntity("user", "text", null,
                            "https://assets.example/pets/hashiqi/avatar@2x.png", null, null, null, null,
                            MsgEntity("点击介绍下自己"), null, true))
                }
            }
        } else {
            chatList.also {
                it.add(ChatEntity("pet", "text", "", petLocalIcon, null, null, null,
                        MsgEntity("主人你好啊，先去相互认识下吧，我是$petName，主人想怎么称呼我呢"),
                        null, null))
                it.add(ChatEntity("user", "text", null,
                        "https://assets.example/pets/hashiqi/avatar@2x.png", null, null, null, null,
                        MsgEntity("点击给我取个名字"), null, true))
            }
            chatList.also {
                it.add(ChatEntity("pet", "text", null, petLocalIcon, null, null, null,
                        MsgEntity("太好啦，我超喜欢这个名字！主人也介绍下自己吧～"), null, null))
                it.add(ChatEntity("user", "text", null,
                        "https://assets.example/pets/hashiqi/avatar@2x.png", null, null, null, null,
                        MsgEntity("点击介绍下自己"), null, true))
            }
            chatList.addAll(sayGreetChat())
        }

        return chatList
    }

    /**
     * 打招呼对话框
     */
    private fun sayGreetChat(): ArrayList<ChatEntity> {
        // Builds two pet lines: a greeting that uses the stored master_name, then a hint for a
        // first entry to try. The name must already be saved for the greeting to show it.
        val list = ArrayList<ChatEntity>()
        val user = SPUtil.getObject("KEY_USER", User::class.java);
        petLocalIcon = user.pets?.default?.icon_image ?: "https://assets.example/pets/hashiqi/avatar@2x.png"
        val userName = user.master_name
        list.add(ChatEntity("pet", "text", "", petLocalIcon, null, null, null,
                MsgEntity("$userName,你好呀～现在我们来学习怎么记账吧!"), null, null))

        list.add(ChatEntity("pet", "text", "", petLocalIcon, null, null, null,
                MsgEntity("请输入“面包 12”试试看"), null, null))
        return list
    }

    /**
     * 网络请求修改宠物名字
     */
    private fun setPetNameByNet(petName: String, pos: Int) {
        // On success the title shows the new name and the naming flag is cleared, so loadChatLog
        // stops building the naming guide. Only when the list holds exactly the two-entry naming
        // pair does the next guide pair, thanks and introduce-yourself, get queued.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).editPetName(petId, petName), object : OnResultListener<PetUpdateEntity>() {
            override fun onSuccess(result: PetUpdateEntity?, code: Int, msg: String?) {
                ViewUtil.toast("修改成功")
                findViewById<TextView>(R.id.tvPetName).setText(petName)
                SPUtil.setBoolean("PRF_SET_PET_NAME", false)
                if (chatList != null) {
                    if (chatList!!.size == 2) {
                        loadChatHistory(getLocalData(false))
                    }
                }
            }

            override fun onFail(result: PetUpdateEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    private fun getAllTags(bean: ChatEntity, pos: Int) {
        // The dialog receives the bill's current tags and every tag from the server. Its callback
        // decides whether new tag names must be created first.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).allTags, object : OnResultListener<List<TagEnity>>() {
            override fun onSuccess(result: List<TagEnity>?, code: Int, msg: String?) {
                AddTagBottomDialog().apply {
                    setData(bean.accounting?.tags, result)
                    setCallBack(object : AddTagBottomDialog.ISelectedCall {
                        override fun onSelected(addTags: List<String>, selectedLabels: List<TagEnity>) {
                            // An empty addTags means no new tag names were typed, so the bill is
                            // only linked to the selected existing tags.
                            if (addTags.size == 0) {//只选择了已有的标签
                                // Collects the ids of the chosen existing tags; an empty selection
                                // sends an empty id list.
                                var selectedTagIds = ArrayList<Int>();
                                if (selectedLabels.size != 0) {
                                    for (it in selectedLabels) {
                                        selectedTagIds.add(it.id)
                                    }
                                }
                                relatedBill(bean.accounting!!.id, selectedTagIds, bean, pos, selectedLabels)
                            } else {
                                hideSoftKeyboard()
                                addTagToServer(bean.accounting!!.id, addTags, bean, pos, selectedLabels);
                            }
                        }
                    });
                }.show(supportFragmentManager, "addTagBottomDialog");

            }

            override fun onFail(result: List<TagEnity>?, code: Int, msg: String?) {
                ViewUtil.toast(msg);
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:$error");
            }
        })
    }

    /**
     * 网络请求给账单打标签
     */
    fun relatedBill(billId: Int, tagId: List<Int>, bean: ChatEntity, pos: Int, enityList: List<TagEnity>) {
        // Links the bill to the given tag ids. On success the entry's tags become enityList, and
        // only the item at pos is redrawn.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).relatedBills(billId, tagId), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                var oldTags = bean.accounting!!.tags as ArrayList<TagEnity>
                oldTags = enityList as ArrayList<TagEnity>
                bean.accounting!!.tags = oldTags;
                chatAdapter?.notifyItemChanged(pos);
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg);
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:$error");
            }
        })
    }

    /**
     * 给服务端传送值，加新的标签
     */
    fun addTagToServer(billId: Int, tagNames: List<String>, bean: ChatEntity, pos: Int, oldTags: List<TagEnity>) {
        // Creates the typed tag names on the server. An empty or missing added_tags result shows a
        // failure toast and stops the chain.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).addTag(tagNames), object : OnResultListener<AddTagEntity>() {
            override fun onSuccess(result: AddTagEntity?, code: Int, msg: String?) {
                if (result != null && !result.added_tags.isNullOrEmpty()) {
                    // The link request needs the new ids followed by the previously selected ids.
                    // Example: added [7] with old [3, 4] gives [7, 3, 4].
                    val tagIds = ArrayList<Int>();
                    for (it in result.added_tags!!) {
                        tagIds.add(it.id)
                    }
                    if (oldTags != null && !oldTags.isEmpty()) {
                        for (it in oldTags) {
                            tagIds.add(it.id);
                        }
                    }

                    // The entry's tag list is rewritten in place with the new tags followed by the
                    // old ones, then passed to relatedBill to link the bill.
                    val newTags = bean.accounting!!.tags as ArrayList<TagEnity>
                    newTags.clear()
                    newTags.addAll(result.added_tags!!)
                    newTags.addAll(oldTags)
                    relatedBill(billId, tagIds, bean, pos, newTags)
                } else {
                    ViewUtil.toast("标签添加失败");
                }
            }

            override fun onFail(result: AddTagEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }
}
