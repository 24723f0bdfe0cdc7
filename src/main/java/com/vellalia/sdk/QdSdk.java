/*
 * Connects the game to YSDK for login and to Midas for payment, on top of the lifecycle handling
 * and order storage in QdSdkBase. The host forwards Activity lifecycle calls here. onCreate must
 * come first, because it sets mActivity through the base class and registers this object as the
 * YSDK user and Bugly listener. pay stores the caller's callback and order fields, then either
 * starts a QQ login or launches a Midas purchase whose response is turned into a PayRet and routed
 * through OnPayNotify. OnPayNotify reads those stored fields to report the result, so one purchase
 * should finish before the next begins.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the YSDK user, Bugly and pay listener interfaces itself, so the object that starts
 * login and payment also receives their results.
 */
public class QdSdk extends QdSdkBase implements UserListener, BuglyListener,
		PayListener {
	/* 保存一个接口回调 */
	public LcaoPayCallback payCallback;
	/**
	 * Shared instance handed out by getInstance.
	 */
	private static QdSdk instance;
	/**
	 * Order id, pay code and product name of the latest pay call. OnPayNotify uses them to mark
	 * the order and report success, because the Midas response does not carry them.
	 */
	private String mOrderId;
	private String mPayCode;
	private String mProductName;
	private static LcaoExitCallback callback;
	/**
	 * Platform value last reported by OnWakeupNotify. pay declares a local variable of the same
	 * name, which hides this field there.
	 */
	protected static int platform = ePlatform.None.val();

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 * QdSdkBase.getInstance keeps its own separate instance.
	 */
	public static QdSdk getInstance() {
		if (instance == null) {
			synchronized (QdSdk.class) {
				instance = new QdSdk();
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Activity activity) {
		// super.onCreate stores the activity in mActivity and opens the order store, so it has to
		// run before the YSDK calls that use mActivity.
		super.onCreate(activity);
		YSDKApi.onCreate(mActivity);

		// Passes the launch intent to YSDK. Intents that arrive later come through onNewIntent.
		YSDKApi.handleIntent(mActivity.getIntent());

		// 设置用户状态回调监听
		YSDKApi.setUserListener(this);
		// 设置bugly回调监听
		YSDKApi.setBuglyListener(this);
	}

	public void letUserLogin() {
		// Always asks for QQ login. The outcome arrives later in OnLoginNotify.
		YSDKApi.login(ePlatform.QQ);

		Log.d("YSDKApi", "ePlatform.QQ");

	}

	/**
	 * 登出
	 */
	public void letUserLogout() {
		YSDKApi.logout();
	}

	/**
	 * 获取上一次登录的平台
	 */
	public ePlatform getPlatform() {
		// getLoginRecord fills ret with the stored login. Flag 0 yields that record's platform,
		// and any other flag is treated as not logged in.
		UserLoginRet ret = new UserLoginRet();
		/* 拉取上一次登录态 */
		YSDKApi.getLoginRecord(ret);
		if (ret.flag == 0) {
			return ePlatform.getEnum(ret.platform);
		}
		return ePlatform.None;
	}

	/**
	 * 显示Toast提示
	 */
	public void showToastTips(String tips) {
		Toast.makeText(mActivity, tips, Toast.LENGTH_LONG).show();
	}

	/**
	 * 支付
	 */
	@Override
	public void pay(final String orderId, final String payCode,
			String productName, int price, final LcaoPayCallback callback) {
		// Stored before anything else so that OnPayNotify, which runs later, can reach the
		// callback and the order details.
		payCallback = callback;
		mOrderId = orderId;
		mPayCode = payCode;
		mProductName = productName;
		ePlatform platform = getPlatform();
		Log.i("Qd", "platform=" + platform);
		// With no login, the purchase is reported as cancelled and a login is started. The caller
		// has to call pay again once login succeeds.
		if (ePlatform.None == platform) {
			// 未登录需要先登录
			payCallback.payCancel();
			letUserLogin();
		} else {
			// 已登录，发起支付
			int payPrice = price / 100;
			// 1、获取用户登录信息
			UserLoginRet ret = new UserLoginRet();
			// payPrice, computed above, integer-divides price by 100, and getGoodsInfo then
			// multiplies it by 10. For example, price 650 gives payPrice 6 and a unit price of 60
			// in the payitem string.
			YSDKApi.getLoginRecord(ret);

			// 2、构建 APMidasGoodsRequest 对象
			APMidasGoodsRequest request = getGoodsOrderRequest(ret);
			// 3、调用支付接口
			request.prodcutId = getGoodsInfo(payCode, orderId, productName,
					productName, payPrice);
			// Launches the Midas purchase. The callback below converts the response into a PayRet
			// and passes it to OnPayNotify, so every pay result is handled in one method.
			APMidasPayAPI.launchPay(mActivity, request,
					new IAPMidasPayCallBack() {
						// Left empty, so a Midas login request neither starts a login nor notifies
						// payCallback.
						@Override
						public void MidasPayNeedLogin() {
						}

						@Override
						public void MidasPayCallBack(APMidasResponse resp) {
							// Defaults to ret 1 and flag -1, and these stay when resp is null.
							PayRet payRet = new PayRet();
							payRet.ret = 1;
							payRet.flag = -1;
							if (resp != null) {
								Log.e("YSDKApi", "555555555555555");
								Log.e("YSDKApi", "resultCode="
										+ resp.resultCode);
								// Any response sets ret 0, so OnPayNotify will switch on payState.
								// The flag records the result code: 0 keeps flag 0, 2 becomes
								// 4001, 3 becomes 4002 and any other code becomes -1, with the
								// code appended to msg. For example, resultCode 2 gives flag 4001
								// and a msg ending ";code:2".
								payRet.ret = 0;
								payRet.flag = 0;
								payRet.msg = resp.resultMsg;
								if (resp.resultCode != 0) {// 支付失败
									Log.e("YSDKApi", "33333333333");
									if (2 == resp.resultCode) {
										payRet.flag = 4001;
									} else if (3 == resp.resultCode) {
										payRet.flag = 4002;
									} else {
										payRet.flag = -1;
									}
									payRet.msg += ";code:" + resp.resultCode;
								}
							}

							// 支付渠道
							payRet.payChannel = resp.payChannel;

							// 支付状态
							payRet.payState = resp.payState;

							// OnPayNotify decides on ret and payState, not on flag.
							OnPayNotify(payRet);
						}
					});
			// The order is saved as soon as the purchase launches, before any result arrives, so
			// getBuDanList can still find it if the app stops before the callback.
			this.markOrder(orderId, payCode, productName);
		}
	}
	
	/**
	 * Fills the Midas request from the login record. offerId comes from the config key ysdk_appid,
	 * identity and token come from ret, and ret.platform values 1, 2 and 7 each pick a session
	 * type and id pair. Any other platform value leaves both unset.
	 */
	public APMidasGoodsRequest getGoodsOrderRequest(UserLoginRet ret) {
		// 1、构建 APMidasGoodsRequest 对象
		APMidasGoodsRequest request = new APMidasGoodsRequest();
		request.offerId = mJSONObject.optString("ysdk_appid"); // 申请的offerid
		request.openId = ret.open_id;
		request.openKey = ret.getPayToken();
		request.zoneId = "1";
		request.pf = ret.pf;
		request.pfKey = ret.pf_key;

		request.saveValue = "1";
		request.tokenType = 3; // 支付时的token标志
		if (2 == ret.platform) {
			request.sessionType = "wc_actoken";
			request.sessionId = "hy_gameid";
		} else if (1 == ret.platform) {
			request.sessionType = "kp_actoken";
			request.sessionId = "openid";
		} else if (7 == ret.platform) {
			request.sessionType = "st_dummy";
			request.sessionId = "hy_gameid";
		}
		return request;
	}
	/**
	 * Builds the goods string for Midas. payitem is productId*unitPrice*1, where unitPrice is cost
	 * times 10 truncated to an int. goodsmeta is name*desc, and app_metadata carries the order id
	 * through unchanged.
	 */
	public String getGoodsInfo(String productId, String orderid, String name,
			String desc, float cost) {
		int saveNum=1;
		String appMode="1";
		String appTransferData = orderid; // 透传消息
		int unitPrice=(int) (cost*10);
		Log.e("YSDKApi", "appTransferData=" + appTransferData);
		HashMap<String, String> urlEncodeParams = new HashMap<String, String>();
		String payItem = productId + "*" + unitPrice + "*" + saveNum;
		String goodsMeta = name + "*" + desc;
		// mK takes part in the signature text but is never added to the parameters.
		String mK = "YOUR_MIDAS_APP_KEY";
		// 排序后拼接，作为签名原文
		String[] sortStr={payItem,appMode,goodsMeta,appTransferData,mK};
		// Sorting the five strings lexicographically before joining them makes the signature text
		// independent of the order they are listed in.
		Arrays.sort(sortStr);
		String sig = sortStr[0]+sortStr[1]+sortStr[2]+sortStr[3]+sortStr[4];
		
		urlEncodeParams.put("payitem", payItem);
		urlEncodeParams.put("appmode", appMode);
		urlEncodeParams.put("goodsmeta", goodsMeta);
		urlEncodeParams.put("app_metadata", appTransferData);
		SHA sha1Instance = new SHA();
		// The joined text is passed through SHA.Digest, and its result is sent as sig.
		String sigEncode = sha1Instance.Digest(sig);

		urlEncodeParams.put("sig", sigEncode);
		String paramstr = mapToString(urlEncodeParams);
		return paramstr;
	}
	/**
	 * Joins entries as key=value separated by "&" and drops the trailing "&". HashMap iteration
	 * order is unspecified, so parameter order can differ between runs. An empty map gives an
	 * empty string.
	 */
	public String mapToString(HashMap<String, String> map) {
		StringBuffer stringBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			stringBuffer.append(entry.getKey());
			stringBuffer.append("=");
			stringBuffer.append(entry.getValue());
			stringBuffer.append("&");
		}
		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		return stringBuffer.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is forwarded to YSDK after the base class logs it.
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		YSDKApi.onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		YSDKApi.onResume(mActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		YSDKApi.onStop(mActivity);
	}

	/**
	 * onDestory and onRestart have no base-class counterpart, so they only forward to YSDK.
	 */
	public void onDestory() {
		YSDKApi.onDestroy(mActivity);
	}

	public void onRestart() {
		YSDKApi.onRestart(mActivity);
	}

	public void onNewIntent(Intent intent) {
		// Intents delivered to the running activity go to YSDK the same way as the launch intent
		// in onCreate.
		YSDKApi.handleIntent(intent);
	}

	@Override
	public void onExit(LcaoExitCallback exitCallback) {
		// Exit handling is left entirely to the base class's confirmation dialog.
		super.onExit(exitCallback);
	}

	/* 登录回调 */
	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.e("YSDKApi", "66666666666666");
		Log.e("YSDKApi", "UserLoginRet ret=" + ret);
		// Flag 0 only shows a success toast. Each listed failure code shows its own message and
		// then logs out, while 3100 and any unlisted code log out without a message.
		switch (ret.flag) {
		case 0:
			QdSdk.getInstance().showToastTips("登录成功");
			break;
		case 1002:
			QdSdk.getInstance().showToastTips("QQ登录失败，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1003:
			QdSdk.getInstance().showToastTips("QQ登录异常，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1004:

			QdSdk.getInstance().showToastTips("手机未安装手Q，请安装后重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1005:
			QdSdk.getInstance().showToastTips("手机手Q版本太低，请升级后重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1001:
			QdSdk.getInstance().showToastTips("用户取消授权，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2000:

			QdSdk.getInstance().showToastTips("手机未安装微信，请安装后重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2001:
			QdSdk.getInstance().showToastTips("手机微信版本太低，请升级后重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2002:
			QdSdk.getInstance().showToastTips("用户取消授权，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2003:
			QdSdk.getInstance().showToastTips("用户拒绝了授权，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2004:
			QdSdk.getInstance().showToastTips("微信登录失败，请重试");
			QdSdk.getInstance().letUserLogout();
			break;
		case 3100:
			QdSdk.getInstance().letUserLogout();
			break;
		case 3101:
			QdSdk.getInstance().showToastTips("您的账号没有进行实名认证，请实名认证后重试");
			QdSdk.getInstance().letUserLogout();
			break;
		default:
			QdSdk.getInstance().letUserLogout();
			break;
		}
	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {

	}

	/* 拉起自己时回调 */
	@Override
	public void OnWakeupNotify(WakeupRet ret) {

		// Records the wakeup platform in the static field. Flags 3302 and 3303 are left alone, and
		// every other flag, 3301 included, logs out.
		platform = ret.platform;
		// flag 为 3302、3303 时不处理，其他情况都登出
		if (3302 != ret.flag && ret.flag != 3303) {
			if (ret.flag == 3301) {
				QdSdk.getInstance().letUserLogout();
			} else {
				QdSdk.getInstance().letUserLogout();
			}
		}
	}

	/* 支付结果回调 */
	@Override
	public void OnPayNotify(PayRet ret) {
		Log.e("YSDKApi", "OnPayNotify ret=" + ret);
		// ret 0 means a Midas response arrived, and payState decides the outcome: -1 and 2 report
		// failure, 0 success, 1 cancel, and other values notify nobody. A non-zero ret only
		// handles flag 3100, by logging out, and payCallback gets no call.
		if (ret.ret == 0) {
			switch (ret.payState) {
			case -1:
				payCallback.payFaild("购买失败!");
				Log.e("YSDKApi",
						"支付未知:" + QdSdk.getInstance().payCallback);
				break;
			case 0:
				// Writes the same order record again before reporting success. The record stays
				// until onDeliverComplete removes it.
				this.markOrder(mOrderId, this.mPayCode, this.mProductName);
				payCallback.paySuccess(this.mOrderId,
						this.mPayCode);
				Log.e("YSDKApi",
						"支付成功:" + QdSdk.getInstance().payCallback);
				break;
			case 2:
				payCallback.payFaild("购买失败!");
				Log.e("YSDKApi",
						"支付失败:" + QdSdk.getInstance().payCallback);
				break;
			case 1:
				payCallback.payCancel();
				Log.e("YSDKApi",
						"支付取消:" + QdSdk.getInstance().payCallback);
				break;
			default:
				break;
			}
		} else {
			switch (ret.flag) {
			case 3100:
				QdSdk.getInstance().letUserLogout();
				break;
			default:
				break;
			}
		}
	}

	/* bugly 回调 */
	@Override
	public byte[] OnCrashExtDataNotify() {
		// No extra binary data is attached to crash reports.
		return null;
	}

	@Override
	public String OnCrashExtMessageNotify() {
		Log.i("pay",
				String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));

		// Returns fixed text ending in the current time, formatted with the default locale and a
		// 12-hour hour field.
		Date nowTime = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return "new Upload extra crashing message for rqd1.7.8 on "
				+ time.format(nowTime);

	}

}
