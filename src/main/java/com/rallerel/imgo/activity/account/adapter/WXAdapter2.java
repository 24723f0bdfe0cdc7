/*
 * Pays through the Alipay SDK while implementing the same platform interface. toPay builds a
 * sorted parameter map from the PaymentInfo and stored user data and posts it to the pay URL. The
 * reply's url field is handed to PayTask on a background thread. PayTask's result string returns
 * through mHandler, which reports success or failure to HunanTVSDK.mPayCallBack and, on success,
 * finishes the hosting Activity. Login, init and logout do nothing here. The context must be an
 * Activity, because both the payment call and finish cast it.
 */
package com.rallerel.imgo.activity.account.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.bean.PayResult;
import com.rallerel.imgo.activity.account.interfac.IThirdPlatform;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;

import java.util.Map;
import java.util.TreeMap;

public class WXAdapter2 implements IThirdPlatform {

	private MySharedPreferences mPrefs = null;
	private Context mContext = null;
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, and
	 * results posted from the pay thread are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw string returned by PayTask.pay into a status code and a
				// result text.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// An empty OrderInfo is passed; nothing from the server reply or PaymentInfo
					// is copied into it.
					OrderInfo orderInfo = new OrderInfo();
					if (HunanTVSDK.mPayCallBack != null) {
						HunanTVSDK.mPayCallBack.paySuccess(orderInfo);
					}
					
					// The bind dialog opens only when the stored ticket contains "mghy_"; the
					// hosting Activity is finished in either case.
					showBindDialog();
					if (mContext != null) {
						((Activity) mContext).finish();
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					if (HunanTVSDK.mPayCallBack != null) {
						// Any status other than "9000", including "8000", reaches the callback as
						// failure code -1 with the result text.
						HunanTVSDK.mPayCallBack.payFailed(-1,resultInfo);
					}
					// “8000”代表支付结果还在等待确认
					TextUtils.equals(resultStatus, "8000");
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public WXAdapter2(Context context) {
		mContext = context;
		mPrefs = new MySharedPreferences(mContext);
	}

	@Override
	public void initSDK() {

	}

	@Override
	public void toPay(PaymentInfo paymentInfo) {
		createOrder(paymentInfo);
	}

	@Override
	public void loginOut() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void toLogin() {
	}

	private void showBindDialog() {
		if (mContext != null&&mPrefs.getTiket().contains("mghy_")) {
			mContext.startActivity(new Intent(mContext, DialogActivity.class));
			((Activity) mContext).finish();
		}
	}

	private void createOrder(PaymentInfo paymentInfo) {
		String operation = "alipayOrder";
		String url = RequestUrlBuild.getUrl_pay();
		Map<String, Object> params = new TreeMap<String, Object>();
		int money = 0;
		if (paymentInfo.getMoney() != null) {
			money = Integer.parseInt(paymentInfo.getMoney());
		}
		params.put("device_type", "mobile-android");
		params.put("amount", money);
		params.put("channelType", "2");
		if (!TextUtils.isEmpty(paymentInfo.getLoginAccount())) {
			// When there is no login account, email_payer falls back to the literal text "null",
			// not an empty string.
			params.put("email_payer", paymentInfo.getLoginAccount());
		} else {
			params.put("email_payer", "null");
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
		if (!TextUtils.isEmpty(mPrefs.getUserInfo().getUuid())) {
			params.put("user_id", mPrefs.getUserInfo().getUuid());
		} else {
			params.put("user_id", "");
		}
		if (!TextUtils.isEmpty(paymentInfo.getZoneName())) {
			params.put("zone_name", paymentInfo.getZoneName());
		} else {
			params.put("zone_name", "");
		}
		// login_account uses the PaymentInfo value first, then the stored user's login account,
		// and finally an empty string.
		if (!TextUtils.isEmpty(paymentInfo.getLoginAccount())) {
			params.put("login_account", paymentInfo.getLoginAccount());
		} else if (!TextUtils.isEmpty(mPrefs.getUserInfo().getLoginaccount())) {
			params.put("login_account", mPrefs.getUserInfo().getLoginaccount());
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
		if (!TextUtils.isEmpty(mPrefs.getAppId())) {
			params.put("app_id", mPrefs.getAppId());
		} else {
			params.put("app_id", "");
		}
		if (!TextUtils.isEmpty(AndroidTools.getLocalIpAddress(mContext))) {
			params.put("uip", AndroidTools.getLocalIpAddress(mContext));
		} else {
			params.put("uip", "");
		}
		if (!TextUtils.isEmpty(DeviceUtils.getDeviceId(mContext))) {
			params.put("device_id", DeviceUtils.getDeviceId(mContext));
		} else {
			params.put("device_id", "");
		}

		new NetWorkManager(mContext,operation,url, params, new DataResponceListener() {

			@Override
			public void onSuccess(JsonObject dataInfo) {
				// The url field carries the order string given to PayTask. If the field is
				// missing, this throws on the network callback before any thread starts.
				final String payInfo = dataInfo.get("url").getAsString();
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask((Activity) mContext);
						// PayTask.pay blocks until the Alipay flow ends, so it runs off the main
						// thread; true asks the SDK to show its loading indicator.
						String result = alipay.pay(payInfo, true);
						// The result goes back through mHandler so the pay callbacks and finish
						// run on the handler's thread, not the worker thread.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}

			// A failed order request ends here with no toast and no pay callback.
			@Override
			public void onFailed(String error) {

			}
		});

	}
}
