/*
 * Contract for a third-party platform: set up its SDK, then log in, pay with a PaymentInfo, log
 * out, and receive forwarded activity results.
 */
package com.rallerel.imgo.activity.account.interfac;

import android.content.Intent;

import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;

/**
 * 第三方登录、支付
 */
public interface IThirdPlatform {
    void initSDK();

    void toLogin();

    void toPay(PaymentInfo paymentInfo);

    void loginOut();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
