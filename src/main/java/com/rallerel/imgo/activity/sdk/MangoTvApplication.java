/*
 * Application subclass that adds nothing beyond the default onCreate.
 */
package com.rallerel.imgo.activity.sdk;

import android.app.Application;

public class MangoTvApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
