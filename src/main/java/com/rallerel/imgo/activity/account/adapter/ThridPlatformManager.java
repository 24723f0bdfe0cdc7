/*
 * Holds one current IThirdPlatform adapter in a lazily created singleton and forwards login, pay,
 * logout and activity results to it. An adapter must be set before any of those calls.
 */
package com.rallerel.imgo.activity.account.adapter;

import android.content.Intent;

import com.rallerel.imgo.activity.account.interfac.IThirdPlatform;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;

public class ThridPlatformManager {

    private static ThridPlatformManager mInstance = null;
    private IThirdPlatform mThirdPlatform = null;

    private ThridPlatformManager() {
    }

    public static ThridPlatformManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThridPlatformManager();
        }
        return mInstance;
    }

    /**
     * Replaces the current adapter and runs its initSDK, which QQAdapter needs before login.
     */
    public void setThridPlatformAdapter(IThirdPlatform thridPlatform) {
        mThirdPlatform = thridPlatform;
        mThirdPlatform.initSDK();
    }

    /**
     * Replaces the current adapter without calling initSDK.
     */
    public void setThridPlatformAdapter_WXPAY(IThirdPlatform thridPlatform) {
        mThirdPlatform = thridPlatform;
    }

    public void toLogin() {
        mThirdPlatform.toLogin();
    }

    public void toPay(PaymentInfo paymentInfo) {
        mThirdPlatform.toPay(paymentInfo);
    }

    public void logout() {
        mThirdPlatform.loginOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mThirdPlatform.onActivityResult(requestCode, resultCode, data);
    }
}
