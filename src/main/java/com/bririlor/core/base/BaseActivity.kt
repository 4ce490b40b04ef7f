/*
 * Base activity that pushes each lifecycle step into a BehaviorSubject so Rx streams can be bound
 * to it. On creation it loads the subclass layout, registers with EventBus, pads a chosen view
 * below the status bar and sets up status bar tinting. Only then does it call the subclass init.
 * Subclasses supply getLayoutId, getPaddingView and init. It also offers delayed soft keyboard
 * show and hide helpers, which BaseDialog uses.
 */
package com.bririlor.core.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.CallSuper
import androidx.annotation.CheckResult
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.bririlor.core.R
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.PermissionUtil
import com.bririlor.core.utils.SystemBarUtil
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent> {
    private var tintManager: SystemBarUtil? = null
    /**
     * Holds the latest lifecycle event, which a BehaviorSubject replays to each new subscriber.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    @CheckResult
    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() stops callers from casting back to the subject and pushing events.
        return lifecycleSubject.hide()
    }

    @CheckResult
    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // RxLifecycleAndroid ends the stream at the event paired with the last one seen.
        // Subscribing after RESUME ends it at PAUSE, and after CREATE at DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        //根据布局文件ID 加载布局
        if (getLayoutId() != 0) {
            // Skipped when getLayoutId returns 0; it is called twice.
            setContentView(getLayoutId())
        }
        // EventBus rejects register for classes with no @Subscribe method, which onBaseEvent
        // provides. onDestroy unregisters.
        EventBus.getDefault().register(this)
        getPaddingView()?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.setPadding(0, AndroidUtil.getStatusBarHeight(), 0, 0)
            }
        }
        tintManager = SystemBarUtil(this)
        tintManager?.isStatusBarTintEnabled = true
        // All three permission callbacks are empty, so the outcome of the phone-state request is
        // not acted on.
        PermissionUtil.readPhonestate(object : PermissionUtil.RequestPermission {
            override fun onRequestPermissionSuccess() {

            }

            override fun onRequestPermissionFailure(permissions: List<String>?) {

            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {

            }

        }, RxPermissions(this))
        // Called last, after the layout, EventBus, padding and tint setup.
        init()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        // Pause, stop and destroy events go out before super, so bound streams end while the
        // activity is still intact.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 该页面是否需要设置状态栏颜色
     *
     */
    fun setStatusBarColor(isShow: Boolean) {
        if (isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces all system UI flags; the light flag gives dark status bar icons.
                // Below M the tint colour is shown at 0.3 alpha instead, or hidden with alpha 0.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                setStatusBarColor(R.color.status_bar_color, 0.3f)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            } else {
                setStatusBarColor(R.color.status_bar_color, 0f)
            }
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param colorResId 要设置的颜色ID
     * @param alpha      设置状态栏透明度,取值0~1
     */
    private fun setStatusBarColor(colorResId: Int, alpha: Float) {
        // Does nothing if called before onCreate creates tintManager.
        tintManager?.setTintColor(resources.getColor(colorResId))
        tintManager?.setTintAlpha(alpha)
    }

    /**
     * 布局文件ID
     */
    abstract fun getLayoutId(): Int

    /**
     * Control 初始化
     */
    abstract fun init()

    /**
     * 默认填充获取控件
     *
     * @return 控件
     */
    abstract fun getPaddingView(): View?

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        val runnable = Runnable {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            }
        }
        // Runs 50 ms later on the UI thread, using the decor view's window token rather than a
        // particular field's.
        window.decorView.postDelayed(runnable, 50)
    }

    /**
     * 弹出软键盘
     *
     * @param et 输入框
     */
    fun showSoftKeyboard(et: EditText) {
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
        // The 500 ms delay gives the focus request time to take effect before SHOW_FORCED opens
        // the keyboard.
        window.decorView.postDelayed({
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED)
        }, 500)
    }

    /**
     * Empty. BaseEvent posts are delivered here on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: BaseEvent) {

    }
}
