// Stand-in for Alipay (not served). It takes no money: every payment answers unpaid (resultStatus
// 6001, cancelled by the user). Only code among the tests changes resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		String memo = "9000".equals(resultStatus) ? "paid" : "not paid";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
