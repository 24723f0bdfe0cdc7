// Stand-in for Tencent YSDK (not served): the pay result listener.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
