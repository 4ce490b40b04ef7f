/*
 * Base for fragments that feeds each lifecycle callback into one BehaviorSubject, which
 * lifecycle(), bindUntilEvent and bindToLifecycle expose so Rx streams can end at a matching
 * event. Subclasses supply getLayoutId, getPaddingView and init. onViewCreated emits CREATE_VIEW,
 * pads the view and only then calls init, so init runs with the view inflated and the subject
 * already at CREATE_VIEW.
 */
package com.bririlor.core.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.CheckResult
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.bririlor.core.utils.AndroidUtil
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Fragment counterpart of BaseActivity: lifecycle events for RxLifecycle, the layout from
 * getLayoutId(), status bar padding on getPaddingView() and init() once the view exists.
 */
abstract class BaseFragment : Fragment(), LifecycleProvider<FragmentEvent> {
    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a stream bound late
     * still knows the current state.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    /**
     * hide() hands out a read-only Observable, so callers cannot push events into the subject.
     */
    @CheckResult
    override fun lifecycle(): Observable<FragmentEvent> {
        return lifecycleSubject.hide()
    }

    /**
     * Completes the bound stream when the given event is emitted. For example, DESTROY_VIEW ends
     * it as the view is torn down.
     */
    @CheckResult
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    /**
     * Ends the stream at the event opposite the current one. Bound during init, with CREATE_VIEW
     * the latest event, the stream ends at DESTROY_VIEW.
     */
    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    @CallSuper
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Creation-side events go out after super, so subscribers see a state the fragment has
        // already reached.
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        // A null padding view skips the padding. Otherwise the top padding becomes the status bar
        // height and the other sides become 0.
        getPaddingView()?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.setPadding(0, AndroidUtil.getStatusBarHeight(), 0, 0)
            }
        }
        init()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        // Teardown events go out before super, so bound streams stop while the fragment and its
        // views are still intact.
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    /**
     * Status bar style of the hosting BaseActivity (light bar when true).
     */
    fun setStatusBarColor(isShow: Boolean) {
        (activity as? BaseActivity)?.setStatusBarColor(isShow)
    }

    abstract fun getLayoutId(): Int

    abstract fun init()

    abstract fun getPaddingView(): View?
}
