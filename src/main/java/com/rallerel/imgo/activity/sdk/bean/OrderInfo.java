package com.rallerel.imgo.activity.sdk.bean;

/**
 * 支付成功时回调的订单
 */
public class OrderInfo {
}
