// Stand-in for Tencent Midas (not served): a goods purchase request.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String saveValue;
	public int tokenType;
	public String sessionType;
	public String sessionId;
	public String prodcutId;
}
