/*
 * Builds the server endpoint urls by appending fixed paths to the single host that
 * getCfrontOrRounter returns, so changing that method moves every endpoint together. The urls
 * ending in a slash (account, pay, activity) act as Retrofit base urls, as getUrl_pay does for the
 * payment-record screen. The others name one concrete endpoint path.
 */
package com.rallerel.imgo.activity.net;

public class RequestUrlBuild {
	/** 是否线上环境 */
	public static final int IS_PRODUCTION = 1;

	/** 网络请求连接参数 */
	public static String MANGO_URL_CDN = "https://cdn.pay-service.example";

	/**
	 * Host shared by every getUrl_ method below.
	 */
	public static String getCfrontOrRounter() {
		return "https://pay-service.example";
	}


	/**
	 * Ends in a slash, so it serves as a base url for account operations.
	 */
	public static String getUrl_account() {

		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/account/");
		return buf.toString();
	}
	//微信h5 支付轮询确认接口
	public static String getUrl_confirm_pay() {

		// Concrete endpoint under the pay path, used to poll for the result of an H5 payment.
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/pay/queryWXH5PayResult");
		return buf.toString();
	}
	/**
	 * Base url for pay operations; the payment-record screen passes it together with the operation
	 * "queryPayRecords".
	 */
	public static String getUrl_pay() {

		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/pay/");
		return buf.toString();
	}
	//获取支付的相关信息
	public static String getUrl_h5_pay() {

		// Concrete endpoint under the pay path rather than a base url.
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/pay/weixinH5Order");
		return buf.toString();
	}

	public static String getUrl_activity() {

		// Ends in a slash, for activity operations.
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/activity/");
		return buf.toString();
	}

	/**
	 * The statistics endpoints here and below all sit under /s/total/ and differ only in their
	 * last path segment.
	 */
	public static String getUrl_upload() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/total/gatherActivateCount");
		return buf.toString();
	}

	public static String getUrl_init() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/total/initCount");
		return buf.toString();
	}
	public static String getUrl_upload_reserve() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/total/gatherLaunchCount");
		return buf.toString();
	}

	public static String getUrl_exception() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/total/gatherException");
		return buf.toString();
	}

	/**
	 * Message-report endpoint, built from the same host.
	 */
	public static String getUrl_report() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/message/report");
		return buf.toString();
	}

	/**
	 * Account endpoint for the login list, a full path rather than the account base url.
	 */
	public static String getUrl_supportwx() {
		StringBuilder buf=new StringBuilder();
		buf.append(getCfrontOrRounter());
		buf.append("/s/account/loginList");
		return buf.toString();
	}

}
