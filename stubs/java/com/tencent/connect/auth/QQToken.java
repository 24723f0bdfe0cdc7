// Stand-in for QQ connect (not served): the signed-in user's token.
package com.tencent.connect.auth;

public class QQToken {
	final String appId;
	String accessToken;
	String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
