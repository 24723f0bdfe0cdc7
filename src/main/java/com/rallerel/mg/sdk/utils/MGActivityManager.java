/*
 * Process-wide registry of activities that are finished together. pushOneActivity records an
 * activity, and finishAllActivity finishes every one not already finishing, then empties the list.
 */
package com.rallerel.mg.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 SDK 页面, 登录完成后一起关闭
 */
public class MGActivityManager {
    private static MGActivityManager instance;
    /**
     * Holds strong references until finishAllActivity runs, so activities stay reachable until
     * then.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized MGActivityManager getInstance() {
        if (instance == null) {
            instance = new MGActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            // Skips activities already finishing; an activity pushed twice is finished once,
            // because after the first finish() isFinishing is true.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared so the next round starts empty.
        activities.clear();
    }
}
