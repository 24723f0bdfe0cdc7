/*
 * Read-only redeem code together with the date string on which it was received, as sent by the
 * server.
 */
package com.rallerel.imgo.activity.net.bean;

/**
 * 兑换码
 */
public class VipCodeInfo {
    private String code;
    private String receiverDate;

    public String getCode() {
        return code;
    }

    public String getReceiverDate() {
        return receiverDate;
    }
}
