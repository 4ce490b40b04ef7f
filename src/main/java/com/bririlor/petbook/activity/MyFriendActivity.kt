/*
 * Shows a screen with two tabs, the user's invited friends and those friends' pets, each backed by
 * its own recycler list. A radio group switches the tabs by toggling visibility, and it re-fetches
 * the chosen list on every switch. On init the screen sizes a banner from cached app config, wires
 * both adapters, the buttons and a rules dialog, then loads the friends list and any pending
 * gifts. Each server call goes through NetUtil with an OnResultListener: success hands data to an
 * adapter or opens dialogs, while failure and error show a toast.
 */
package com.bririlor.petbook.activity

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.adapter.FriendsAdapter
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.dialog.GiftDialog
import com.bririlor.petbook.dialog.RuleDialog
import com.bririlor.petbook.dialog.ShareDialog
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.entity.Friend
import com.bririlor.petbook.entity.Gift

import kotlinx.android.synthetic.main.activity_my_friend.*
import kotlinx.android.synthetic.main.activity_my_friend.view.*

class MyFriendActivity : BaseActivity() {

    // Backs the invite list; the pet list uses a second instance of the same adapter class, told
    // apart only by the typeView set in init.
    private var friendsAdapter = FriendsAdapter()

    private var friendsPetsAdapter = FriendsAdapter()

    // Built on first access in init, when the activity is already usable as a context.
    private val friendsLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    private val friendsPetsLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    // Kept as a field so one listener instance is registered; every check change passes the new
    // button id to switchType.
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        switchType(checkedId)
    }

    override fun init() {

        // A missing config or a missing field yields an empty URL, which skips the image load
        // below while the height is still set.
        val config: AppConfigEntity? = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
        val bannerUrl = config?.my_friends_head_pic2x ?: ""

        // Posting waits until the view has been measured so width is real; the height is width
        // divided by 2.47, e.g. 988 px wide gives 400 px tall.
        ivBanner.post {
            ivBanner.layoutParams.height = (ivBanner.width / 2.47f).toInt()
            if (!TextUtils.isEmpty(bannerUrl)) {
                ImageLoader.load(bannerUrl, ivBanner)
            }
        }

        vLeft.rvFriends.layoutManager = friendsLayoutManager
        friendsAdapter.typeView = FriendsAdapter.TYPE_FRIEND
        vLeft.rvFriends.adapter = friendsAdapter

        vRight.rvPets.layoutManager = friendsPetsLayoutManager
        friendsPetsAdapter.typeView = FriendsAdapter.TYPE_PET
        vRight.rvPets.adapter = friendsPetsAdapter

        // The handler reads the friend's uid from the tapped view's tag and ignores any non-String
        // tag. Disabling the view blocks repeat taps until changeStar's callback enables it again.
        friendsAdapter.onStarListener = (View.OnClickListener { v ->
            val uid = v.tag
            if (uid is String) {
                v.isEnabled = false
                changeStar(uid, v)
            }

        })

        ivBack.setOnClickListener { finish() }

        vLeft.tvInvite.setOnClickListener {
            UMCountUtil.instance()?.onClick("inviteFriend", "邀请好友")
            ShareDialog.shareWXMini()
        }

        tvRules.setOnClickListener {
            UMCountUtil.instance()?.onClick("feedback", "查看规则")
            val dialog = RuleDialog()
            dialog.iconTitle = R.drawable.ic_rule_title_friends
            val rules = ArrayList<String>()
            rules.add("点击底部“邀请好友”，发送给微信好友，好友点击您发送的小程序，即可成为您的好友")
            rules.add("邀请好友完成注册且绑定手机号，即送100金币")
            rules.add("如果好友点击小程序但未完成自我介绍，之后又点击别人的邀请链接并完成自我介绍，您将无法获得奖励")
            dialog.rules = rules
            dialog.show(supportFragmentManager, "RuleFriendsDialog")
        }

        // Registering the listener does not fire it, so the friends list is fetched directly here;
        // getGift is requested independently of the tabs.
        rgSwitcher.setOnCheckedChangeListener(onCheckedChangeListener)
        rgSwitcher.rbLeft.text = "我的邀请"
        rgSwitcher.rbRight.text = "好友宠物"
        loadFriends()
        getGift()
    }

    override fun getPaddingView(): View? = flContent

    // Any id other than rbLeft is treated as the pets tab, and each switch issues a new request
    // rather than reusing earlier data.
    fun switchType(checkedId: Int) {
        if (checkedId == R.id.rbLeft) {
            UMCountUtil.instance()?.onClick("myFriend", "我的邀请")
            vLeft.visibility = View.VISIBLE
            vRight.visibility = View.GONE
            loadFriends()
        } else {
            UMCountUtil.instance()?.onClick("friendPet", "好友宠物")
            vLeft.visibility = View.GONE
            vRight.visibility = View.VISIBLE
            loadFriendsPets()
        }
    }

    fun loadFriends() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).friends(), object : OnResultListener<List<Friend>>(vLeft.llInvite) {
            override fun onSuccess(data: List<Friend>?, code: Int, msg: String?) {
                // A null or empty result shows the empty view, yet setData still runs, so rows
                // from an earlier load are replaced.
                if (data.isNullOrEmpty()) {
                    showEmptyView(R.drawable.ic_empty_bill, resources.getString(R.string.invite_empty))
                }
                updateFriendsView(data)
            }

            override fun onFail(data: List<Friend>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    fun loadFriendsPets() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).friendsPets(), object : OnResultListener<List<Friend>>(vRight.rvPets) {
            override fun onSuccess(data: List<Friend>?, code: Int, msg: String?) {
                if (data.isNullOrEmpty()) {
                    showEmptyView(R.drawable.ic_empty_friend, resources.getString(R.string.friend_empty))
                }
                updateFriendsPetsView(data)
            }

            override fun onFail(data: List<Friend>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    // Every outcome re-enables the view; only success toggles its selected state, flipping it
    // locally instead of reloading the list.
    fun changeStar(id: String, view: View) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).star(id), object : OnResultListener<Any>() {

            override fun onSuccess(data: Any?, code: Int, msg: String?) {
                view.isEnabled = true
                view.isSelected = !view.isSelected
            }

            override fun onFail(data: Any?, code: Int, msg: String?) {
                view.isEnabled = true
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                view.isEnabled = true
                ViewUtil.toast("网络异常")
            }

        })
    }

    fun getGift() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).personRewards(), object : OnResultListener<List<Gift>>() {

            override fun onSuccess(data: List<Gift>?, code: Int, msg: String?) {
                updateGiftView(data)
            }

            override fun onFail(data: List<Gift>?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    fun updateFriendsView(data: List<Friend>?) {
        friendsAdapter.setData(data)
    }

    fun updateFriendsPetsView(data: List<Friend>?) {
        friendsPetsAdapter.setData(data)
    }

    // Opens one GiftDialog per gift; a null list shows nothing. Each dialog's tag includes the
    // gift's index, so two gifts are shown as GiftDialog0 and GiftDialog1 with distinct tags.
    fun updateGiftView(data: List<Gift>?) {
        if (data != null) {
            for ((index, gift) in data.withIndex()) {
                val giftDialog = GiftDialog()
                // A null image or text becomes an empty string before it reaches the dialog.
                giftDialog.iconTitle = gift.image ?: ""
                giftDialog.text = gift.text ?: ""
                giftDialog.show(supportFragmentManager, "GiftDialog$index")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_friend
    }
}
