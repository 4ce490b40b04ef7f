/*
 * Hosts four tab fragments in the flMain container and switches between them by hiding all and
 * showing one, driven by the bottom radio group or by the PAGE_INDEX extra. init starts two
 * network checks, one for the rating prompt and one for app updates, and each dialog's callback
 * checks whether the other dialog is showing so the two are not stacked. The REPORT_INDEX extra is
 * parsed into reportIndex and handed to BaobiaoFragment as arguments whenever that tab is shown.
 * Leaving the screen takes two back presses within two seconds.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatRadioButton
import android.util.Log
import android.view.View
import android.widget.RadioGroup

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.GoToScoreUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.MyApplication
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.chat.activity.ChatActivity
import com.bririlor.petbook.dialog.ScoreDialog
import com.bririlor.petbook.dialog.UpdatedAppDialog
import com.bririlor.petbook.download.DownloadUtil
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.entity.AppScoreEntity
import com.bririlor.petbook.entity.AppVersionEntity
import com.bririlor.petbook.entity.User
import com.bririlor.petbook.eventbus.UserEvent
import com.bririlor.petbook.fragment.BaobiaoFragment
import com.bririlor.petbook.fragment.BillFragment
import com.bririlor.petbook.fragment.MyFragment
import com.bririlor.petbook.fragment.WebFragment
import com.bririlor.petbook.wxapi.util.SchemeTool

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that only showed the prompt; starting at 0 makes
     * the first press always prompt.
     */
    private var lastTime = 0L
    /**
     * Holds a radio button id, not a position, and switchFragment matches on these ids.
     */
    private var currentIndex = R.id.rbBill
    private var billFragment: BillFragment? = null
    private var fxFragment: WebFragment? = null
    private var bbFragment: BaobiaoFragment? = null
    private var myFragment: MyFragment? = null
    private val supportFm by lazy { supportFragmentManager }

    /**
     * Both dialogs are kept as fields so each network callback can read the other dialog's isShow.
     */
    private var updatedAppDialog: UpdatedAppDialog? = null
    private var scoreDialog: ScoreDialog? = null

    override fun onResume() {
        super.onResume()
        SchemeTool.isNeedJump(this)
    }

    /**
     * Extras must be read before initFragment, because initFragment ends by calling
     * switchFragment(currentIndex).
     */
    override fun init() {
        checkAppScore()
        checkAppVersion()

        // Uses the same "V" plus version name format that checkAppVersion sends.
        MyApplication.INSTANCE?.loadAppConfig("V" + AndroidUtil.getAppVersionName())

        rgBottom.setOnCheckedChangeListener(checkedChangeListener)

        llChat.setOnClickListener { startActivity(Intent(it.context, ChatActivity::class.java)) }

        // PAGE_INDEX is expected to be one of the tab radio ids; an id that matches no tab leaves
        // every fragment hidden.
        if (intent.hasExtra(PAGE_INDEX)) {
            currentIndex = intent.getIntExtra(PAGE_INDEX, R.id.rbBill)
        }

        if (intent.hasExtra(REPORT_INDEX)) {
            // The extra is read as a string and parsed, so "3" gives 3, while a non-numeric or
            // null value throws, is caught, and reportIndex keeps its previous value.
            try {
                reportIndex = intent.getStringExtra(REPORT_INDEX).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        initFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the new extras.
        setIntent(intent)

        if (intent != null && intent.hasExtra(PAGE_INDEX)) {
            currentIndex = intent.getIntExtra(PAGE_INDEX, R.id.rbBill)
        }
        if (intent != null && intent.hasExtra(REPORT_INDEX)) {
            try {
                reportIndex = intent.getStringExtra(REPORT_INDEX).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Fragments already exist here, so only the visible tab changes and initFragment is not
        // run again.
        switchFragment(currentIndex)
    }

    /**
     * Keeps the first attached instance of each type in its field, so initFragment's null checks
     * skip adding a second fragment of that type.
     */
    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        if (fragment is BillFragment) {
            if (billFragment == null) {
                billFragment = fragment
            }

        } else if (fragment is BaobiaoFragment) {
            if (bbFragment == null) {
                bbFragment = fragment
            }

        } else if (fragment is WebFragment) {
            if (fxFragment == null) {
                fxFragment = fragment
            }

        } else if (fragment is MyFragment) {
            if (myFragment == null) {
                myFragment = fragment
            }
        }
    }

    private var reportIndex: Int = 0
    /**
     * The listener receives the checked radio id and passes it straight to switchFragment.
     */
    private val checkedChangeListener = RadioGroup.OnCheckedChangeListener { _, i -> switchFragment(i) }

    /**
     * Adds every missing fragment to flMain in a single transaction, then shows only the current
     * tab.
     */
    fun initFragment() {
        val transaction = supportFm
                .beginTransaction()
        if (billFragment == null) {
            billFragment = BillFragment()
            transaction.add(R.id.flMain, billFragment!!)
        }

        if (bbFragment == null) {
            bbFragment = BaobiaoFragment()
            transaction.add(R.id.flMain, bbFragment!!)
        }

        if (fxFragment == null) {
            // The web tab's address comes from the cached config, and falls back to an empty
            // string when no config or URL is stored.
            val result: AppConfigEntity? = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
            val url = result?.activityUrl
            fxFragment = WebFragment.newInstance(
                    WebFragment.makeBundle(url?:"",true))
            transaction.add(R.id.flMain, fxFragment!!)
        }

        if (myFragment == null) {
            myFragment = MyFragment()
            transaction.add(R.id.flMain, myFragment!!)
        }

        // Unlike commit, this does not throw if the activity state is already saved, but the
        // transaction can then be lost.
        transaction.commitAllowingStateLoss()
        switchFragment(currentIndex)
    }

    /**
     * Every tab is hidden first, and then only the fragment matching i is shown; currentIndex
     * changes only when that fragment exists, so R.id.rbMy with myFragment set shows the My tab
     * and records that id.
     */
    fun switchFragment(i: Int) {
        val transaction = supportFm
                .beginTransaction()
        hideFragments(transaction)
        when (i) {
            R.id.rbBill ->
                if (billFragment != null) {
                    currentIndex = i
                    transaction.show(billFragment!!)
                    // Syncs the radio button when the switch came from an intent. Setting
                    // isChecked fires the listener, which re-enters switchFragment with the same
                    // id, but the button is then already checked, so the nesting stops after one
                    // level.
                    if (findViewById<AppCompatRadioButton>(R.id.rbBill) != null
                            && !findViewById<AppCompatRadioButton>(R.id.rbBill)!!.isChecked) {
                        findViewById<AppCompatRadioButton>(R.id.rbBill)!!.isChecked = true
                    }
                }

            R.id.rbBb ->
                if (bbFragment != null) {
                    currentIndex = i
                    // A fresh bundle is built on each switch, so the fragment's arguments always
                    // carry the latest reportIndex under REPORT_INDEX.
                    val bd = Bundle()
                    bd.putInt(REPORT_INDEX, reportIndex)
                    bbFragment?.arguments = bd
                    transaction.show(bbFragment!!)
                    if (findViewById<AppCompatRadioButton>(R.id.rbBb) != null
                            && !findViewById<AppCompatRadioButton>(R.id.rbBb)!!.isChecked) {
                        findViewById<AppCompatRadioButton>(R.id.rbBb)!!.isChecked = true
                    }
                }

            R.id.rbFx ->
                if (fxFragment != null) {
                    currentIndex = i
                    transaction.show(fxFragment!!)
                    if (findViewById<AppCompatRadioButton>(R.id.rbFx) != null
                            && !findViewById<AppCompatRadioButton>(R.id.rbFx)!!.isChecked) {
                        findViewById<AppCompatRadioButton>(R.id.rbFx)!!.isChecked = true
                    }
                }

            R.id.rbMy ->
                if (myFragment != null) {
                    currentIndex = i
                    transaction.show(myFragment!!)
                    if (findViewById<AppCompatRadioButton>(R.id.rbMy) != null
                            && !findViewById<AppCompatRadioButton>(R.id.rbMy)!!.isChecked) {
                        findViewById<AppCompatRadioButton>(R.id.rbMy)!!.isChecked = true
                    }
                }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Null checks let this run before initFragment has created all four fragments.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (billFragment != null) {
            transaction.hide(billFragment!!)
        }
        if (bbFragment != null) {
            transaction.hide(bbFragment!!)
        }
        if (fxFragment != null) {
            transaction.hide(fxFragment!!)
        }
        if (myFragment != null) {
            transaction.hide(myFragment!!)
        }
    }

    /**
     * Runs on the main thread for each UserEvent and reloads the stored user's icon into ivPet;
     * nothing changes when no user is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserEvent) {
        val user = SPUtil.getObject("KEY_USER", User::class.java)
        if (user != null) {
            ImageLoader.load(user.accounting_icon_image, ivPet)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * A second press within 2000 ms exits. For example, a press at 10000 prompts and sets
     * lastTime; a press at 11500 (1500 apart) exits; a press at 12500 instead (2500 apart) prompts
     * again and resets lastTime.
     */
    override fun onBackPressed() {
        val cur = System.currentTimeMillis()
        if (cur - lastTime < 2000) {
            super.onBackPressed()
            finish()
        } else {
            ViewUtil.toast("再按一次退出程序")
            lastTime = cur
        }
    }

    //检查是否弹出评分dialog
    private fun checkAppScore() {
        // The dialog appears only when the server sets showDialog and the update dialog is not
        // currently showing; failures only show a toast.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).appScore, object : OnResultListener<AppScoreEntity>() {
            override fun onSuccess(result: AppScoreEntity?, code: Int, msg: String?) {
                if(result?.showDialog == true && !(updatedAppDialog != null && updatedAppDialog?.isShow==true)){
                    showScoreDialog()
                }
            }

            override fun onFail(result: AppScoreEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:$error")
            }
        })
    }

    /**
     * show评分dialog
     */
    fun showScoreDialog(){
        // A new dialog is created each time, and the chosen type is forwarded to postScore.
        scoreDialog = ScoreDialog()
        scoreDialog?.callBack = (object : ScoreDialog.ISelectedCall{
            override fun selectedType(type: Int) {
                postScore(type)
            }
        })
        scoreDialog?.show(supportFragmentManager,"scoreDialog")
        // The show is committed asynchronously; run it now so isShow holds for the other prompt's check.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Reports the chosen rating type, and only after the server accepts it does the app act on
     * that type.
     */
    private fun postScore(type:Int){
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).postAppScore(type), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                Log.d("ScoreLog","postScore success!!")
                // TAG_SATISFY: rate in the market, TAG_JEER: send feedback
                when(type){
                    ScoreDialog.TAG_SATISFY->{
                        // Opens the market listing for this package id.
                        GoToScoreUtil.goToMarket(this@MainActivity,"com.bririlor.petbook")
                    }
                    ScoreDialog.TAG_JEER->{
                        startActivity(Intent(this@MainActivity,FeedbackActivity::class.java))
                    }
                }
            }

            override fun onFail(result: Any?, code: Int, msg: String?){
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:$error")
            }
        })
    }

    /**
     * 检查是否有新版App更新
     */
    private fun checkAppVersion(){
        // Sent as "V" plus the version name, so a version name of 1.2.0 is sent as "V1.2.0".
        var curVersion = "V" + AndroidUtil.getAppVersionName();
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).checkAppVersion(curVersion,"android"), object : OnResultListener<AppVersionEntity>() {
            override fun onSuccess(result: AppVersionEntity?, code: Int, msg: String?) {
                if(result != null && result.isUpdate){
                    // If the rating prompt is already up, the update prompt is skipped for this
                    // launch.
                    if(scoreDialog?.isShow == true){//评分弹窗显示中
                        return
                    }
                    // Holds the last version already prompted. A stored "V1.3" with newVersion
                    // "V1.3" and forceUpdate false returns early; with forceUpdate true the dialog
                    // is shown again.
                    val version = SPUtil.getString("PRF_UPDATE_APP","")
                    if(!result.forceUpdate  && version.isNotEmpty()
                            && version == result.newVersion){
                        return
                    }
                    showUpdatedDialog(result)
                }
            }

            override fun onFail(result: AppVersionEntity?, code: Int, msg: String?){
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常:$error")
            }
        })
    }

    private fun showUpdatedDialog(curAppVersion:AppVersionEntity){
        // The version is recorded before showing, so a non-forced prompt for the same version
        // appears only once.
        SPUtil.setString("PRF_UPDATE_APP",curAppVersion.newVersion)
        updatedAppDialog = UpdatedAppDialog()
        updatedAppDialog?.setupDate(curAppVersion.newVersion, curAppVersion.size, curAppVersion.updateDescription, curAppVersion.forceUpdate, object : UpdatedAppDialog.IUpdatedCallback {
            override fun onUpdate() {
                // The download starts only when the user confirms inside the dialog.
                DownloadUtil.downloadApk(this@MainActivity, curAppVersion.apkUrl, "mcjz")
            }
        })
        updatedAppDialog?.show(supportFragmentManager
                , "updatedAppDialog")
        // Runs the show right away so that isShow is true when the rating callback checks it.
        supportFragmentManager.executePendingTransactions()
    }

    override fun getPaddingView(): View? {
        return null
    }

    companion object {
        /**
         * These are the intent extra keys; PAGE_INDEX carries a radio id as an int, and
         * REPORT_INDEX carries a number as a string.
         */
        const val PAGE_INDEX = "PAGE_INDEX"
        const val REPORT_INDEX = "REPORT_INDEX"
    }

}
