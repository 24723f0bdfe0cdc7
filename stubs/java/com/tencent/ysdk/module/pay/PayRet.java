// Stand-in for Tencent YSDK (not served): a pay result.
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int flag;
	public String msg;
	public int payChannel;
	public int payState;

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg + "}";
	}
}
