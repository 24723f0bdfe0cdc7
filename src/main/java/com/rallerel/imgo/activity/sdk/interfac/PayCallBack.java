/*
 * Payment outcome: an OrderInfo on success, a code and message on failure, or a cancel.
 */
package com.rallerel.imgo.activity.sdk.interfac;

import com.rallerel.imgo.activity.sdk.bean.OrderInfo;

/**
 * 支付回调
 */
public interface PayCallBack {
    void paySuccess(OrderInfo orderInfo);

    void payFailed(int code, String msg);

    void cancel();
}
