// Stand-in for Tencent YSDK (not served): a login record as YSDK hands it back.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag = -1;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	String payToken = "";

	public String getPayToken() {
		return payToken;
	}

	@Override
	public String toString() {
		return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + "}";
	}
}
