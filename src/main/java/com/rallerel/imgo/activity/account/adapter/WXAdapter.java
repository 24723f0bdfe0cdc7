/*
 * Handles WeChat login through the WeChat SDK and WeChat payment through a server-side H5 pay
 * page. initSDK creates the shared IWXAPI from HunanTVSDK.WXAPP_ID and registers it when WeChat is
 * installed, and toLogin later sends its auth request through that same static instance. toPay
 * checks that WeChat is installed, stores the PaymentInfo, builds a sorted parameter map from it
 * plus stored user and device data, and posts the map to the H5 pay URL. A successful reply opens
 * MGWXH5PayActivity with the returned page URL and order ids. Because the API object is static and
 * created only when null, whichever of initSDK or toPay runs first fixes its app id.
 */
package com.rallerel.imgo.activity.account.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.interfac.IThirdPlatform;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.activity.MGWXH5PayActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

public class WXAdapter implements IThirdPlatform{
	/**
	 * Shared by every adapter instance; it stays null until initSDK (with an app id) or toPay
	 * creates it.
	 */
	public static IWXAPI mWeixinAPI = null;
	/**
	 * Set by createOrder and read by getParams, which returns null while this is unset.
	 */
	PaymentInfo paymentInfo;
	String payOrderNo;

	private Context mContext = null;
	private String APP_ID = "YOUR_WX_APP_ID";
	private final MySharedPreferences mPrefs;
	public WXAdapter(Context context) {
		mContext = context;
		mPrefs = new MySharedPreferences(mContext);
	}
	
	@Override
	public void initSDK() {
		// With no app id no API is created, so a later toLogin sends nothing unless toPay has
		// already created the instance.
		if(null==HunanTVSDK.WXAPP_ID){
			Toast.makeText(mContext.getApplicationContext(),"微信调用失败", Toast.LENGTH_SHORT).show();
		}else{
			if (mWeixinAPI == null) {
				mWeixinAPI = WXAPIFactory.createWXAPI(mContext,HunanTVSDK.WXAPP_ID, false);
			}
			if(!mWeixinAPI.isWXAppInstalled()){
				Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT)
						.show();
			}else{
				// Registration happens only when WeChat is installed; otherwise the API object
				// exists but stays unregistered.
				mWeixinAPI.registerApp(HunanTVSDK.WXAPP_ID);
			}
		}
	}

	@Override
	public void toLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "rallerel";
		// The login request is dropped without any feedback when no API instance exists yet.
		if (mWeixinAPI != null) {
			mWeixinAPI.sendReq(req);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void toPay(PaymentInfo paymentInfo) {
		if(null == mWeixinAPI){
			// This builds the instance from the APP_ID field, not HunanTVSDK.WXAPP_ID, and only
			// when initSDK has not already set it.
			mWeixinAPI = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
		}
		if (!mWeixinAPI.isWXAppInstalled()) {
			Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT)
					.show();
		} else {
			createOrder(paymentInfo);
		}
	}

	@Override
	public void loginOut() {
		
	}
	
	private void createOrder(PaymentInfo paymentInfo) {
		// This must be stored before the request because getParams reads the field, not this
		// argument.
		this.paymentInfo = paymentInfo;
		createOrderByWX(mContext, paymentInfo);
	}

	/**
	 * 后台创建订单
	 */
	private void createOrderByWX(Context mContext, PaymentInfo paymentInfo) {
		String operation = "";
		String url = RequestUrlBuild.getUrl_h5_pay();

		Map<String, Object> params = getParams();

		new NetWorkManager(mContext, operation,
				url, params, new DataResponceListener() {

					@Override
					public void onSuccess(JsonObject dataInfo) {
						try {
							// If a key is missing, get returns null and getAsString throws; the
							// catch below then shows the payment-failed toast and no page opens.
							String url = dataInfo.get("mweb_url").getAsString();
							String transactionId = dataInfo.get("transactionId").getAsString();
							String outTradeNo = dataInfo.get("outTradeNo").getAsString();
							if (null != url) {
								Intent intent = new Intent(mContext, MGWXH5PayActivity.class);
								intent.putExtra("pay_url", url);
								intent.putExtra("transactionId", transactionId);
								intent.putExtra("outTradeNo", outTradeNo);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
							Log.d("faile","请求后台数据失败") ;
							Toast.makeText(mContext, "微信支付失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed(String msg) {
						Toast.makeText(mContext, "微信支付失败", Toast.LENGTH_SHORT).show();
						Log.d("faile", "失败");
					}
				});

	}

	/**
	 * 获取参数
	 */
	private Map<String, Object> getParams() {
		Map<String, Object> params = null;
		if (paymentInfo == null) {
			return null;
		}
		// TreeMap keeps the keys in sorted order, so "amount" is sent before "appId", and
		// "channelType" before "device_id".
		params = new TreeMap<String, Object>();
		params.put("uip", AndroidTools.getLocalIpAddress(mContext));
		params.put("appId", mPrefs.getAppId());
		if (!TextUtils.isEmpty(mPrefs.getUserInfo().getUuid())) {
			params.put("user_id", mPrefs.getUserInfo().getUuid());
		} else {
			params.put("user_id", "");
		}
		System.out.println("=============================userId:"
				+ mPrefs.getUserInfo().getUuid());
		int money = 0;
		// The money string is parsed as an int: "600" becomes 600, and null leaves 0. A decimal or
		// non-numeric value such as "6.00" throws NumberFormatException, which propagates up
		// through toPay.
		if (paymentInfo.getMoney() != null) {
			money = Integer.parseInt(paymentInfo.getMoney());
		}
		params.put("amount", money);
		params.put("device_type", "mobile-android");
		params.put("channelType", "2");
		// Empty optional values are sent as empty strings rather than left out, so every key
		// reaches the server.
		if (!TextUtils.isEmpty(mPrefs.getUserNumber())) {
			params.put("email_payer", mPrefs.getUserNumber());
		} else {
			params.put("email_payer", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getProductId())) {
			params.put("product_id", paymentInfo.getProductId());
		} else {
			params.put("product_id", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getProductName())) {
			params.put("product_name", paymentInfo.getProductName());
		} else {
			params.put("product_name", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getExt())) {
			params.put("ext_data", paymentInfo.getExt());
		} else {
			params.put("ext_data", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getZoneName())) {
			params.put("zone_name", paymentInfo.getZoneName());
		} else {
			params.put("zone_name", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getLoginAccount())) {
			params.put("login_account", paymentInfo.getLoginAccount());
		} else {
			params.put("login_account", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getZone_id())) {
			params.put("zone_id", paymentInfo.getZone_id());
		} else {
			params.put("zone_id", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getNickname())) {
			params.put("nick_name", paymentInfo.getNickname());
		} else {
			params.put("nick_name", "");
		}
		if (!TextUtils.isEmpty(DeviceUtils.getDeviceId(mContext))) {
			params.put("device_id", DeviceUtils.getDeviceId(mContext));
		} else {
			params.put("device_id", "");
		}
		return params;
	}
}
