/*
 * Shows the user's profile page: avatar, name, gold balance, pet and medal counts, an optional
 * banner and a list of menu rows sent by the server. Each onResume calls loadMyData, which fetches
 * the person info, caches the user in SPUtil, posts a UserEvent on the default EventBus, then
 * calls updateView and updateMenu in that order. updateView fills the header and stores the
 * friends count text in fridendCounts, which updateMenu then writes into the friends row. Click
 * handlers set in init open the profile, pets and medals screens or show the gold rules dialog,
 * while each menu row acts on its tag.
 */
package com.bririlor.petbook.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bririlor.core.base.BaseFragment
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.MainActivity
import com.bririlor.petbook.activity.MedalsActivity
import com.bririlor.petbook.activity.MoreSettingActivity
import com.bririlor.petbook.activity.MyFriendActivity
import com.bririlor.petbook.activity.MyInfoActivity
import com.bririlor.petbook.activity.PetsHomeActivity
import com.bririlor.petbook.activity.WebActivity
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.activity.ChatActivity
import com.bririlor.petbook.dialog.RuleDialog
import com.bririlor.petbook.entity.Menu
import com.bririlor.petbook.entity.User
import com.bririlor.petbook.entity.UserEntity
import com.bririlor.petbook.eventbus.UserEvent
import kotlinx.android.synthetic.main.fragment_my.*
import org.greenrobot.eventbus.EventBus

class MyFragment : BaseFragment() {
    /**
     * Friends count label built by updateView, such as "3个" for friends_count 3. It stays empty
     * until a load succeeds, so menu rows built before that show a blank count.
     */
    var fridendCounts: String = ""

    override fun getPaddingView(): View? {
        return llContent
    }

    override fun init() {
        // The asset font is applied only to the gold balance, so the number uses it while the
        // other labels keep the layout's font.
        val typeFace = Typeface.createFromAsset(activity?.assets, "fonts/dinpro.ttf")
        tvGolden.setTypeface(typeFace)
        // The whole header block and the name label lead to the same profile screen.
        llContent.setOnClickListener {
            startActivity(Intent(activity, MyInfoActivity::class.java))
        }
        tvName.setOnClickListener {
            startActivity(Intent(activity, MyInfoActivity::class.java))
        }
        tvGet.setOnClickListener {
            // The rule lines are rebuilt on each tap, and the dialog is shown under the tag
            // RuleGoldDialog.
            val dialog = RuleDialog()
            dialog.iconTitle = R.drawable.ic_rule_title_gold
            val list = ArrayList<String>()
            list.add("每日记账5笔，每笔可获5金币；")
            list.add("邀请好友记账，最高可获100金币，详情请见“邀请好友”规则页面；")
            list.add("通过记账获得徽章后，可得更多金币奖励，详情请见“我的徽章”页面。")
            dialog.rules = list
            dialog.show(fragmentManager, "RuleGoldDialog")
        }
        llPets.setOnClickListener {
            UMCountUtil.instance()?.onClick("petEntry", "点击我的宠物入口")
            startActivity(Intent(activity, PetsHomeActivity::class.java))
        }
        llBadge.setOnClickListener {
            UMCountUtil.instance()?.onClick("badgeEntry", "点击我的徽章入口")
            startActivity(Intent(activity, MedalsActivity::class.java))
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible again, to reapply the base class status bar
        // setting for this page.
        if (!hidden) {
            setStatusBarColor(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume refreshes the page after returning from a profile, pets or
        // settings screen.
        loadMyData()
        // The first visit after choosing a pet opens ChatActivity once.
        if (SPUtil.getBoolean("PREF_IS_FIRST_IN", false)) {
            SPUtil.setBoolean("PREF_IS_FIRST_IN", false)
            startActivity(Intent(activity, ChatActivity::class.java));
        }
    }

    fun loadMyData() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).personInfo(), object : OnResultListener<UserEntity>() {
            override fun onSuccess(result: UserEntity?, code: Int, msg: String?) {
                // The cached user and the posted UserEvent let other screens pick up the fresh
                // data without a request of their own.
                SPUtil.saveObject("KEY_USER", result?.user)
                EventBus.getDefault().post(UserEvent())
                // updateView must run before updateMenu, because it sets fridendCounts, which the
                // friends row reads while it is built.
                updateView(result?.user)
                updateMenu(result?.menu)
            }

            override fun onFail(result: UserEntity?, code: Int, msg: String?) {
                // A failed result shows the server message; a transport error shows a fixed
                // network text, and the page keeps its old data.
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    fun updateMenu(data: List<Menu>?) {
        // Clearing first keeps repeated loads from stacking duplicate rows; a null menu leaves the
        // list empty.
        llItems.removeAllViews()
        data?.let {
            for (item: Menu in data) {
                val view = LayoutInflater.from(activity).inflate(R.layout.view_item_my, llItems, false)
                ImageLoader.load(item.icon, view.findViewById(R.id.ivIcon))
                // The tips image is loaded only when a tips URL is present, so rows without one
                // keep the layout's default image.
                if (!TextUtils.isEmpty(item.tips)) {
                    ImageLoader.load(item.tips, view.findViewById(R.id.ivTips))
                }
                view.findViewById<TextView>(R.id.tvName).text = item.name
                if (item.tag == 1) {
                    view.findViewById<TextView>(R.id.tvTips).text = fridendCounts
                }
                // The tag 3 row shows the app version, such as "v1.2.0", in a small grey label
                // instead of a count.
                if (item.tag == 3) {
                    view.findViewById<TextView>(R.id.tvTips).text = "v" + AndroidUtil.getAppVersionName()
                    view.findViewById<TextView>(R.id.tvTips).setTextColor(Color.parseColor("#8D8D8D"))
                    view.findViewById<TextView>(R.id.tvTips).setTextSize(11f)
                }
                // tag 1: friends, 4: score dialog, 5: more settings, otherwise open the menu url
                view.setOnClickListener {
                    if (item.tag == 1) {
                        UMCountUtil.instance()?.onClick("friendEntry", "点击邀请好友入口")
                        startActivity(Intent(activity, MyFriendActivity::class.java))
                    } else if (item.tag == 4) {
                        (activity as MainActivity).showScoreDialog()
                    } else if (item.tag == 5) {
                        startActivity(MoreSettingActivity.makeIntent(activity!!))
                    } else {
                        // Rows with no matching tag and an empty url do nothing when tapped.
                        if (!TextUtils.isEmpty(item.url)) {
                            startActivity(Intent(activity, WebActivity::class.java).putExtra(WebActivity.URL, item.url))
                        }
                    }
                }
                llItems.addView(view)
            }
        }
    }


    fun updateView(data: User?) {
        data?.let {
            if (!TextUtils.isEmpty(it.pets?.default?.banner_pet)) {
                ImageLoader.load(it.pets?.default?.banner_pet, ivPet);
            }
            // A null banner image counts as empty, and the whole banner frame is hidden.
            if (TextUtils.isEmpty(it.mine_banner_image ?: "")) {
                flFriends.visibility = View.GONE
            } else {
                flFriends.visibility = View.VISIBLE
                ImageLoader.load(it.mine_banner_image, ivBanner)
                // The click listener is only set when a link exists; a listener from an earlier
                // load is removed when the link later becomes empty.
                if (!TextUtils.isEmpty(it.mine_banner_link ?: "")) {
                    // The lambda captures this load's user, so a tap opens the link from the most
                    // recent load that set it.
                    ivBanner.setOnClickListener { _ ->
                        startActivity(Intent(activity, WebActivity::class.java).putExtra(WebActivity.URL, it.mine_banner_link))
                    }
                } else {
                    ivBanner.setOnClickListener(null)
                }
            }
            ImageLoader.load(it.avatar, ivHeader)
            tvName.text = it.master_name
            tvGolden.text = it.gold_remain
            fridendCounts = "${it.friends_count}个"
            // Missing pets or medals data shows "0" instead of an empty label.
            tvPets.text = (it.pets?.count?.toString() ?: "0")
            tvBadge.text = (it.medals?.size?.toString() ?: "0")
        }
    }
}
