// Stand-in for the vendor's SDK plug-in (its sign-in and billing SDK, loaded by YWGameSDK by class name):
// a plain IYWGameAPI. Login answers with a message built from what it was given; charges answer unpaid
// (CHARGE_CANCEL) unless code among the tests sets chargeState; the other calls answer through their callback.
package standin.plugin;

import android.content.Context;
import android.webkit.ValueCallback;

import com.yw.game.bridge.IYWGameAPI;
import com.yw.game.bridge.YWGameLoginCallback;
import com.yw.game.bridge.YWGameLogoutCallback;
import com.yw.game.bridge.YWGameNoServerChargeCallback;
import com.yw.game.bridge.YWGameOnlineChargeCallback;
import com.yw.game.bridge.YWGameSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlugin implements IYWGameAPI {
	/** What every charge answers with. */
	public static int chargeState = YWGameSDK.CHARGE_CANCEL;

	private String gameId;
	private String channelId = "";
	private String serverId = "";
	private String roleName = "";
	private boolean resumed;

	@Override
	public void init(Context ctx, String gameId) {
		this.gameId = gameId;
	}

	@Override
	public void init(Context ctx, String gameId, String channelId) {
		this.gameId = gameId;
		this.channelId = channelId;
	}

	@Override
	public void login(YWGameLoginCallback callback) {
		login(new JSONObject(), callback);
	}

	@Override
	public void login(JSONObject jsonObject, YWGameLoginCallback callback) {
		callback.loginResultCallBack(answer("login", jsonObject).toString());
	}

	@Override
	public void setServerId(String serverId, String userId) {
		this.serverId = serverId;
	}

	@Override
	public void setRoleName(String serverId, String roleName, String userId) {
		this.serverId = serverId;
		this.roleName = roleName;
	}

	@Override
	public void logout(YWGameLogoutCallback callback) {
		callback.logoutSuccessed();
	}

	@Override
	public void charge(String serverid, float coin, String itemid, String coinName, String innerGameOrder,
			YWGameOnlineChargeCallback callBack) {
		callBack.rechargeCallBack(chargeState);
	}

	@Override
	public void noServerCharge(float coin, String coinName, String itemid, YWGameNoServerChargeCallback callBack) {
		callBack.rechargeCallBack(chargeState, coin + "*" + coinName + "*" + itemid);
	}

	@Override
	public void onResume() {
		resumed = true;
	}

	@Override
	public void onPause() {
		resumed = false;
	}

	@Override
	public void onDestroy() {
		resumed = false;
	}

	@Override
	public void share(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
		callback.onReceiveValue(answer("share", jsonObject));
	}

	@Override
	public void openBBS(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
		callback.onReceiveValue(answer("openBBS", jsonObject));
	}

	@Override
	public void getFriendsList(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
		callback.onReceiveValue(answer("getFriendsList", jsonObject));
	}

	@Override
	public void sendMessageToPlatform(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
		callback.onReceiveValue(answer("sendMessageToPlatform", jsonObject));
	}

	private JSONObject answer(String action, JSONObject params) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("action", action).put("code", 0).put("gameId", gameId).put("channelId", channelId)
					.put("serverId", serverId).put("roleName", roleName).put("resumed", resumed).put("params", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}
}
