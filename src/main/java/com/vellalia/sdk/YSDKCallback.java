/*
 * Passes YSDK login, wakeup, crash-report and payment callbacks on to the QdSdk singleton. Login
 * flag 0 only shows a toast. Every other login flag logs the user out, most after a toast. A
 * wakeup stores QdSdk.platform and logs out for any flag other than 3302 and 3303. A payment with
 * ret 0 maps payState onto QdSdk's payCallback, while a nonzero ret logs out only for flag 3100.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.util.Log;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * YSDK 登录、支付回调
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {

	/**
	 * Static, so each new instance overwrites the activity for all others.
	 */
	public static Activity mActivity;

	public YSDKCallback(Activity activity) {
		mActivity = activity;
	}

	/**
	 * ysdk 登录回调
	 */
	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.e("YSDKApi", "UserLoginRet ret=" + ret);
		// Flag 0 is the only case that keeps the session. Flag 3100 and unlisted flags log out
		// without a toast.
		switch (ret.flag) {
		case 0:
			QdSdk.getInstance().showToastTips("\u767b\u5f55\u6210\u529f");
			break;
		case 1001:
			QdSdk.getInstance().showToastTips("\u7528\u6237\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
			// Each error case shows its toast before logging out, so the message appears even as
			// the session ends.
			QdSdk.getInstance().letUserLogout();
			break;
		case 1002:
			QdSdk.getInstance().showToastTips("QQ\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1003:
			QdSdk.getInstance().showToastTips("QQ\u767b\u5f55\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1004:
			QdSdk.getInstance().showToastTips("\u624b\u673a\u672a\u5b89\u88c5\u624bQ\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 1005:
			QdSdk.getInstance().showToastTips("\u624b\u673a\u624bQ\u7248\u672c\u592a\u4f4e\uff0c\u8bf7\u5347\u7ea7\u540e\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2000:
			QdSdk.getInstance().showToastTips("\u624b\u673a\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2001:
			QdSdk.getInstance().showToastTips("\u624b\u673a\u5fae\u4fe1\u7248\u672c\u592a\u4f4e\uff0c\u8bf7\u5347\u7ea7\u540e\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2002:
			QdSdk.getInstance().showToastTips("\u7528\u6237\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2003:
			QdSdk.getInstance().showToastTips("\u7528\u6237\u62d2\u7edd\u4e86\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 2004:
			QdSdk.getInstance().showToastTips("\u5fae\u4fe1\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		case 3100:
			QdSdk.getInstance().letUserLogout();
			break;
		case 3101:
			QdSdk.getInstance().showToastTips("\u60a8\u7684\u8d26\u53f7\u6ca1\u6709\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1\uff0c\u8bf7\u5b9e\u540d\u8ba4\u8bc1\u540e\u91cd\u8bd5");
			QdSdk.getInstance().letUserLogout();
			break;
		default:
			QdSdk.getInstance().letUserLogout();
			break;
		}

	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		// No binary data is attached to crash reports.
		return null;
	}

	@Override
	public String OnCrashExtMessageNotify() {
		// A fixed message is attached to every crash report.
		return "test extra crash upload!";
	}

	/**
	 * ysdk 拉起回调，3302 与 3303 不处理
	 */
	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		// The platform is recorded before the flag check, so it is stored even for 3302 and 3303.
		QdSdk.platform = ret.platform;
		if (3302 != ret.flag && 3303 != ret.flag) {
			// Flag 3301 and every other remaining flag reach letUserLogout the same way.
			if (3301 == ret.flag) {
				QdSdk.getInstance().letUserLogout();
			} else {
				QdSdk.getInstance().letUserLogout();
			}
		}

	}

	/**
	 * 关系链回调，暂不处理
	 */
	@Override
	public void OnRelationNotify(UserRelationRet ret) {

	}

	/**
	 * ysdk 支付回调
	 */
	@Override
	public void OnPayNotify(PayRet ret) {
		Log.e("YSDKApi", "OnPayNotify ret=" + ret);
		// The payState switch applies only when ret is 0.
		if (ret.ret == 0) {
			// payState 0 reports success with empty strings, 2 reports failure and 1 reports
			// cancellation. -1 is only logged, and any other value does nothing.
			switch (ret.payState) {
			case 0:
				// payCallback must be set on QdSdk before a payment result arrives; if it is null,
				// this call throws.
				QdSdk.getInstance().payCallback.paySuccess("", "");
				Log.e("YSDKApi", "\u652f\u4ed8\u6210\u529f:" + QdSdk.getInstance().payCallback);
				break;
			case 2:
				QdSdk.getInstance().payCallback.payFaild("");
				Log.e("YSDKApi", "\u652f\u4ed8\u5931\u8d25:" + QdSdk.getInstance().payCallback);
				break;
			case 1:
				QdSdk.getInstance().payCallback.payCancel();
				Log.e("YSDKApi", "\u652f\u4ed8\u53d6\u6d88:" + QdSdk.getInstance().payCallback);
				break;
			case -1:
				Log.e("YSDKApi", "\u652f\u4ed8\u672a\u77e5:" + QdSdk.getInstance().payCallback);
				break;
			}
		} else {
			// Flag 3100 is the only failure flag acted on, by logging out. Any other flag is
			// dropped without notifying payCallback.
			switch (ret.flag) {
			case 3100:
				QdSdk.getInstance().letUserLogout();
				break;
			}
		}

	}
}
