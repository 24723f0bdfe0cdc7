// Stand-in for QQ connect (not served): the signed-in user's profile, built from the token it is given.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ " + token.getOpenId()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
