/*
 * Payment callback with three outcomes: failure with a message, cancellation, or success with an
 * order id and pay code.
 */
package com.vellalia.callback;

/**
 * 支付结果回调
 */
public interface LcaoPayCallback {
	void payFaild(String msg);

	void payCancel();

	void paySuccess(String orderId, String payCode);
}
