package com.rallerel.imgo.activity.sdk;

import android.app.Application;

/**
 * Adds no behaviour beyond Application.onCreate.
 */
public class MangoTvApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
