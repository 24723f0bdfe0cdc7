/*
 * Shows a screen that logs the cached account back in automatically, with a chance to switch
 * accounts first. onCreate labels the screen from the cached user and then calls tvGetUser, which
 * sends the stored ticket to the account endpoint. A reply that carries user info refreshes the
 * cached ticket and user, then starts a countdown on the main-thread handler. When the countdown
 * ends, the activity finishes and reports the user to the SDK login callback. Any failure, or a
 * tap on the switch button, sends the user to another login screen instead.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGLoginActivity;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginActivity extends BaseActivity {

	private CusRes cusRes;

	private TextView mAccountTv = null;
	private Button mSwitchBtn = null;
	/**
	 * Set only by onSuccess when the reply has user info, and passed to loginSuccess when the
	 * countdown ends.
	 */
	UserInfo userInfo;
	private NetWorkManager manager = null;
	/**
	 * Set when a switch cancels the pending request, so that a later onFailed does not report a
	 * failure or open LoginChooseActivity.
	 */
	private boolean isSwitch = false;
	/**
	 * Seconds left in the countdown before auto-login completes; handleMessage decrements it.
	 */
	int count = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cusRes = CusRes.getInstance(getApplicationContext());
		setContentView(CusRes.getIns().getResLayoutId("rallerel_auto_login"));
		HunanTVSDK.addActivity(this);
		initView();
		tvGetUser();
	}

	private void initView() {
		mAccountTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_auto_login_account_tv"));
		mSwitchBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_auto_login_switch_btn"));

		mSwitchBtn.setOnClickListener(this);

		// This local shadows the field and reads the cached prefs copy; if nothing is cached, the
		// label keeps its layout text.
		UserInfo userInfo = mPrefs.getUserInfo();
		if (userInfo != null) {
			if (mPrefs.getTiket().startsWith("mghy_")) {// 游客
				mAccountTv.setText("以游客身份登录");
			} else {
				mAccountTv.setText("以" + userInfo.getNickname() + "身份登录");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Dropping any pending message 1 stops the countdown, so a click made during it prevents
		// the automatic finish and the loginSuccess callback.
		handler.removeMessages(1);
		if (v.getId() == CusRes.getIns().getResViewID("rallerel_auto_login_switch_btn")) {
			// 切换帐号
			if (manager != null) {
				// Cancels the in-flight request so its result cannot finish this activity or fire
				// callbacks after the switch.
				manager.cancelRequest();
				isSwitch = true;
			}
			startActivity(new Intent(getApplicationContext(), MGTVLoginActivity.class));
			finish();
		}

	}

	/**
	 * tvGetUser 拉去帐号信息
	 */
	private void tvGetUser() {
		// Without a network only a toast is shown and the activity stays open with no request
		// sent.
		if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String operation = "tvGetUser";
			String url = RequestUrlBuild.getUrl_account();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// With no cached user there is no ticket to send, so the user goes straight to
			// MGLoginActivity.
			if (mPrefs.getUserInfo() == null) {
				showToast("本地账号数据为空");
				goActivity(MGLoginActivity.class);
				finish();
				return;
			}

			params.put("ticket", mPrefs.getTiket());

			manager = new NetWorkManager(this, operation, url, params, new DataResponceListener() {

				@Override
				public void onSuccess(JsonObject dataInfo) {
					String ticket = dataInfo.get("ticket").getAsString();
					mPrefs.setTiket(ticket); // 缓存当前ticket
					JsonElement userinfoJson = dataInfo.get("userinfo");

					if (userinfoJson != null) {
						userInfo = new Gson().fromJson(userinfoJson, UserInfo.class);
						userInfo.setTicket(ticket);
						mPrefs.setUserInfo(userInfo);// 缓存当前账号
						mPrefs.setUserNumber(userInfo.getUuid());// 缓存用户id
						mPrefs.setUserInfoSucess(true);// 账号获取成功
						mPrefs.setLocalAccount(userInfo.getLoginaccount());

						// The timer task runs on the Timer's own thread, so it only posts message
						// 1; the UI work then runs in the handler.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = Message.obtain();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 0L);

					} else { // 获取用户信息失败，结束

						// A reply without user info counts as a failed login: the callback is
						// told, the cached session is cleared through setExitSys, and the
						// choose-login screen opens.
						if (HunanTVSDK.mLoginCallBack != null)
							HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
						showToast("获取用户信息失败");
						mPrefs.setUserInfoSucess(false);
						mPrefs.setExitSys();
						goActivity(LoginChooseActivity.class);
						finish();
					}
				}

				@Override
				public void onFailed(String msg) {
					mPrefs.setUserInfoSucess(false);
					if (!isSwitch) {
						if (HunanTVSDK.mLoginCallBack != null)
							HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED,
							"获取用户信息失败");
						showToast("获取用户信息失败");
						goActivity(LoginChooseActivity.class);
						finish();
					}
				}
			});
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Starting from 3 the button reads "(3)", "(2)", "(1)" one second apart; the
					// fourth message sees count 0, closes all dialogs, finishes and reports
					// success.
					if (count > 0) {
						mSwitchBtn.setText("切换账号(" + count + ")");
						count--;
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						HunanTVSDK.popAllDialog();
						if (AutoLoginActivity.this != null && !AutoLoginActivity.this.isFinishing()) {
							finish();
						}
						if (HunanTVSDK.mLoginCallBack != null) {
							HunanTVSDK.mLoginCallBack.loginSuccess(userInfo);
						}
					}
					break;
			}
		}
	};

}
