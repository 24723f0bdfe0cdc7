/*
 * Lazily created, process-wide singleton that hides and shows the floating view through
 * MGFloatViewManager for a given activity. Callers pair removeFloatView with a later addFloatView.
 */
package com.rallerel.imgo.activity.actioncenter.diy;

import android.app.Activity;

import com.rallerel.mg.sdk.utils.MGFloatViewManager;

/**
 * 退出框弹出时收起悬浮球, 取消后放回
 */
public class FloatViewWidget {
    private static FloatViewWidget instance;

    /**
     * synchronized so that two threads making the first call at once still share one instance.
     */
    public static synchronized FloatViewWidget getInstance() {
        if (instance == null) {
            instance = new FloatViewWidget();
        }
        return instance;
    }

    public void removeFloatView(Activity activity) {
        MGFloatViewManager.getInstance(activity).hide();
    }

    public void addFloatView(Activity activity) {
        MGFloatViewManager.getInstance(activity).show();
    }
}
