// Stand-in for Tencent Midas billing (not served). It takes no money: every purchase answers
// unpaid (payState 1, cancelled by the user). Only code among the tests changes payState.
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
	/** 0 paid, 1 cancelled, 2 failed, -1 unknown: the state every purchase answers with. */
	public static int payState = 1;

	public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
		APMidasResponse resp = new APMidasResponse();
		resp.payState = payState;
		resp.resultCode = payState == 0 ? 0 : payState == 1 ? 2 : -1;
		resp.resultMsg = request.prodcutId;
		callBack.MidasPayCallBack(resp);
	}
}
