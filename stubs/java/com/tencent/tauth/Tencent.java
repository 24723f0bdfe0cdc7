// Stand-in for QQ connect (not served): a plain sign-in. login() signs the user in with an open id
// made from the app id it was given, and hands the answer (access_token, expires_in, openid) to the
// listener through onActivityResultData, as the QQ app's activity result would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;
	private static final String KEY_RESPONSE = "key_response";
	private final String appId;
	private final QQToken token;

	private Tencent(String appId) {
		this.appId = appId;
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			String openId = "qq_" + appId + "_" + activity.getPackageName();
			JSONObject answer = new JSONObject().put("ret", 0).put("openid", openId)
					.put("access_token", "token_" + openId).put("expires_in", "7776000");
			Intent data = new Intent().putExtra(KEY_RESPONSE, answer.toString());
			onActivityResultData(REQUEST_LOGIN, Activity.RESULT_OK, data, listener);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	/** The QQ app's answer: RESULT_OK with the JSON answer (empty when it gave none), else cancelled. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		try {
			listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), response));
		}
		return true;
	}

	public void logout(Context context) {
		token.setAccessToken(null);
		token.setOpenId(null);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Opens a chat with the customer service QQ number; the stand-in answers 0 (done). */
	public int startWPAConversation(Activity activity, String uin, String message) {
		return 0;
	}
}
