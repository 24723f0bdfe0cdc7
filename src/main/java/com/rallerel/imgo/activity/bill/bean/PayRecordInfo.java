/*
 * Read-only record of one transaction: order id, product name, amount as a string of cents, and
 * creation time as received. There are no setters.
 */
package com.rallerel.imgo.activity.bill.bean;

/**
 * 一条交易记录; amount 单位为分
 */
public class PayRecordInfo {
    private String orderId;
    private String productName;
    private String amount;
    private String createTime;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
