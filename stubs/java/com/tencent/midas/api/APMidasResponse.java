// Stand-in for Tencent Midas (not served): a purchase's answer.
package com.tencent.midas.api;

public class APMidasResponse {
	public int resultCode;
	public String resultMsg;
	public int payChannel;
	public int payState;
}
