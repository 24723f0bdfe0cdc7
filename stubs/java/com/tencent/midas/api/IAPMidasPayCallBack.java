// Stand-in for Tencent Midas (not served): the purchase listener.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
	void MidasPayNeedLogin();

	void MidasPayCallBack(APMidasResponse resp);
}
