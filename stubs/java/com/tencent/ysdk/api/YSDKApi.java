// Stand-in for Tencent YSDK (not served): a plain sign-in. login() signs the user in on the platform
// asked for and answers OnLoginNotify with flag 0; getLoginRecord() gives that record until logout().
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
	private static UserListener userListener;
	private static UserLoginRet record;

	public static void onCreate(Activity activity) {
	}

	/**
	 * Does nothing, so OnWakeupNotify is never called, unlike YSDK, which reads wake-up intents
	 * here.
	 */
	public static void handleIntent(Intent intent) {
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
	}

	/**
	 * Answers OnLoginNotify at once, without opening the QQ or WeChat app as YSDK does, and leaves
	 * payToken empty.
	 */
	public static void login(ePlatform platform) {
		UserLoginRet ret = new UserLoginRet();
		ret.flag = 0;
		ret.platform = platform.val();
		ret.open_id = platform.name().toLowerCase() + "_open_id";
		ret.pf = "desktop_m_" + platform.name().toLowerCase();
		ret.pf_key = "pf_key_" + ret.open_id;
		record = ret;
		if (userListener != null) {
			userListener.OnLoginNotify(ret);
		}
	}

	public static void logout() {
		record = null;
	}

	public static void getLoginRecord(UserLoginRet ret) {
		if (record == null) {
			ret.flag = 3100;
			ret.platform = ePlatform.None.val();
			return;
		}
		ret.flag = record.flag;
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}
}
