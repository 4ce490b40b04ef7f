/*
 * Wraps an RxJava observer so that each network reply is unwrapped from NetReponse and sent to one
 * of three abstract callbacks: onSuccess for status 200, onFail for other statuses, and onError
 * for stream errors or thrown exceptions. A status of -10000 opens the phone login screen and
 * calls neither onSuccess nor onFail. When built with a view, that view's FrameLayout parent hosts
 * a single overlay at child index 1. showEmptyView adds that overlay, and showSuccess removes it
 * at the start of every reply.
 */
package com.bririlor.petbook.api;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.core.net.entity.NetReponse;
import com.bririlor.core.utils.AppUtil;
import com.bririlor.petbook.MyApplication;
import com.bririlor.petbook.R;
import com.bririlor.petbook.activity.LoginByPhoneActivity;

import io.reactivex.observers.DisposableObserver;

/**
 * function:数据请求状态监听器 更灵活的进行请求状态对应的业务操作处理
 */
public abstract class OnResultListener<T> extends DisposableObserver {
    /**
     * Container with the content at child 0 and at most one overlay at child 1. It is null when
     * built without a view, or when the given view has no parent, and then the overlay methods do
     * nothing.
     */
    FrameLayout parent;

    public OnResultListener() {
    }

    public OnResultListener(View parent) {
        this();
        if (parent != null) {
            // Throws ClassCastException if the given view's parent is not a FrameLayout.
            this.parent = (FrameLayout) parent.getParent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingView();
    }

    public final void onNext(Object data) {
        showSuccess();

        try {
            // A value that is not a NetReponse throws here and lands in the catch block, as does
            // any exception thrown by onSuccess or onFail.
            NetReponse response = (NetReponse) data;
            if (isSuccess(response.getStatus()))
                onSuccess((T) response.getResult(), response.getStatus(), response.getMsg());
            else {
                if(response.getStatus() == -10000){
                    Activity activity = AppUtil.getInstance().currentActivity();
                    if(activity != null){
                        activity.startActivity(LoginByPhoneActivity.Companion.makeIntent(activity));
                    }else{
                        // With no current activity the application context is used, and it can
                        // only start an activity when FLAG_ACTIVITY_NEW_TASK is set.
                        Intent intent = LoginByPhoneActivity.Companion.makeIntent(MyApplication.Companion.getINSTANCE().getApplicationContext());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.Companion.getINSTANCE().getApplicationContext().startActivity(intent);
                    }
                }else{
                    onFail((T) response.getResult(), response.getStatus(), response.getMsg());
                }
            }
        } catch (Exception e) {
            showErrorView();
            onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 对返回值状态简单处理
     *
     * @param status
     * @return
     */
    public boolean isSuccess(int status) {
        // Public and not final, so a subclass can accept other status codes as success.
        return status == 200;
    }

    @Override
    public final void onError(Throwable e) {
        showErrorView();
        onError(e.getMessage());
    }

    @Override
    public final void onComplete() {
    }

    /**
     * 成功
     *
     * @param result 解析的对象
     * @param status 请求成功状态码
     * @param msg    返回值消息
     */
    public abstract void onSuccess(T result, int status, String msg);


    /**
     * @param result 解析的对象
     * @param status 失败状态码
     * @param msg
     */
    public abstract void onFail(T result, int status, String msg);


    /**
     * @param errorMsg 错误信息
     */
    public abstract void onError(String errorMsg);

    /**
     * 点击错误界面重新加载事件
     */
    public void reload() {
    }


    /**
     * 显示loading状态时的界面
     */
    public void showLoadingView() {
    }

    /**
     * 请求完成后story的是数据状态(加载成功或：加载失败)
     */
    public void showSuccess() {
        // Removes only the overlay; the content at index 0 stays.
        if (parent != null && parent.getChildCount() > 1) {
            parent.removeView(parent.getChildAt(1));
        }
    }

    /**
     * 显示成功状态时但数据的为空的界面 imageResId：图片资源id
     */
    public void showEmptyView(@DrawableRes int imageResId, String text) {
        // Adding only when exactly one child exists keeps the overlay count at one; e.g. after one
        // call the count is 2, so a second call does nothing until showSuccess removes the
        // overlay.
        if (parent != null && parent.getChildCount() == 1) {
            View empty = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reload();
                }
            });
            TextView tvEmpty = empty.findViewById(com.bririlor.core.R.id.tvContent);
            ImageView ivTop = empty.findViewById(com.bririlor.core.R.id.ivTop);
            tvEmpty.setText(text);
            ivTop.setImageResource(imageResId);
            parent.addView(empty);
        }
    }

    private void showErrorView() {
    }
}
