/*
 * Shared view helpers: a bottom toast, click binding that adds a touch ripple, lookup of a view's
 * FragmentActivity, and a listener that drops rapid repeat clicks. setRipple picks its ripple
 * strategy by Android version.
 */
package com.bririlor.core.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.hjq.toast.ToastUtils;

public class ViewUtil {
    public static void toast(String str){
        // Gravity is reset to 80 dp above the bottom before each show.
        ToastUtils.setGravity(Gravity.BOTTOM,0, AndroidUtil.dp2px(80f));
        ToastUtils.show(str);
    }

    public static void setOnClickListener(View view, View.OnClickListener l){
        if(view != null){
            setRipple(view);
            view.setOnClickListener(l);
        }
    }

    public static void setOnLongClickListener(View view, View.OnLongClickListener l){
        if(view != null){
            setRipple(view);
            view.setOnLongClickListener(l);
        }
    }

    private static void setRipple(View view){
        if(view == null) return;
        // From Android M the ripple goes on the foreground, leaving the background alone; the
        // white ColorDrawable is the mask that bounds the ripple to the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RippleDrawable drawable = new RippleDrawable(ColorStateList.valueOf(0x7c333333),
                    null, new ColorDrawable(Color.WHITE));
            // RADIUS_AUTO lets the ripple size itself from the view bounds.
            drawable.setRadius(RippleDrawable.RADIUS_AUTO);
            view.setForeground(drawable);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // 避免按钮多次设置背景
            if (!(view.getBackground() instanceof RippleDrawable)) {
                Drawable originalDrawable = view.getBackground();
                ColorStateList colorStateList = ColorStateList.valueOf(0x7c333333);//控制点击颜色
                RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, originalDrawable, new ColorDrawable(Color.WHITE));
                view.setBackground(rippleDrawable);
            }
        }
    }

    /**
     * 获取View所在的Activity
     */
    public static FragmentActivity getActivity(View mView) {
        Context context = mView.getContext();
        // A view's context may wrap the activity, so this unwraps base contexts until a
        // FragmentActivity turns up, or returns null when the chain ends.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static abstract class NoDoubleClickListener implements View.OnClickListener {
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        /**
         * Static, so all NoDoubleClickListener instances share one timestamp: a click on any view
         * blocks clicks on every other for a second.
         */
        private static long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Clicks at 5000 and 5800 ms differ by 800, which is not above 1000, so the second is
            // dropped and lastClickTime stays 5000.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }
}
