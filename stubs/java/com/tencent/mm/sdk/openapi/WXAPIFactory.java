// Stand-in for the old WeChat SDK (not served): WeChat is "installed" unless a test says otherwise;
// registerApp and sendReq are recorded in registered and sent, and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static boolean installed = true;
	public static final List<String> registered = new ArrayList<String>();
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean registerApp(String id) {
				registered.add(id);
				return installed;
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return installed;
			}
		};
	}
}
