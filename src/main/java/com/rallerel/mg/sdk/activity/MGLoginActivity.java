/*
 * Shows a dialog-style login form, checks that account and password are filled, RSA-encrypts the
 * password and posts a tvLogin request to the account URL. On success, the response's ticket and
 * userinfo take one of two paths. In the normal path they go straight into the shared preferences
 * and the SDK's static login callback. When the launching intent carried bind=yes, they go instead
 * into a second bindTvAccount request, which caches them only after the server accepts it. The
 * bind flag is also forwarded to the register screen. Views are found by resource name at runtime,
 * so a configuration change reloads the layout and runs initView again.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.aes.RSAUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MGLoginActivity extends BaseDialogActivity {

	private Button mLoginBtn = null;
	private EditText mLoginPassEdt = null;
	private EditText mAccountEdt = null;
	private View mCancel = null;
	private Button mForgetPassBtn = null;
	private Button reg_btn;

	/**
	 * Holds the intent's "bind" extra; only the exact string "yes" switches login and registration
	 * into account-binding mode. onCreate overwrites the initial empty string, so it is null when
	 * the extra is absent, which the "yes".equals checks tolerate.
	 */
	private String bind = "";

	private String uuid;
	private String thirdId;

	private String visitorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView looks up views by name; the intent extras are
		// read afterwards because initView does not use them.
		setContentView();
		initView();

		Intent intent = getIntent();
		bind = intent.getStringExtra("bind");
		visitorId = intent.getStringExtra("visitorId");

	}

	private void setContentView() {
		setContentView(CusRes.getIns().getResLayoutId("rallerel_mg_login"));
	}

	private void initView() {

		mLoginBtn = (Button) findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_toLogin_btn1"));
		mLoginPassEdt = (EditText) findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_login_pass_edt1"));
		mAccountEdt = (EditText) findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_account_edt1"));
		mCancel = findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_cancel_iv1"));
		mForgetPassBtn = (Button) findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_forget_pass_btn1"));
		reg_btn = (Button) findViewById(CusRes.getIns().getResViewID(
				"rallerel_login_toreg_btn1"));

		// Registers this activity with the SDK; since initView runs again on every configuration
		// change, this registration is repeated then too.
		HunanTVSDK.addActivity(this);

		// 监听事件
		mCancel.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mForgetPassBtn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);

		UserInfo userInfo = mPrefs.getUserInfo();
		if (userInfo != null) {
			mAccountEdt.setText(userInfo.getLoginaccount());
		}

		mAccountEdt.setText("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// View IDs are resolved by name through CusRes on each click and compared with the clicked
		// view's ID, rather than being held as constants.
		int id = v.getId();
		if (id == CusRes.getIns().getResViewID("rallerel_login_toLogin_btn1")) {
			// 登陆
			if (!checkData())
				return;

			tvLogin();
		} else if (id == CusRes.getIns().getResViewID(
				"rallerel_login_cancel_iv1")) {
			// 返回键
			hintKbTwo();
			finish();
		} else if (id == CusRes.getIns().getResViewID(
				"rallerel_login_forget_pass_btn1")) {
			goActivity(MGTVForgetPwdActivity.class);
		} else if (id == CusRes.getIns().getResViewID(
				"rallerel_login_toreg_btn1")) {
			// 去注册
			Intent intent = new Intent(this, MGRegisterActivity.class);
			// Only binding mode is forwarded; the register screen reads the same extra and sends
			// its own bind request after registering.
			if ("yes".equals(bind)) {
				intent.putExtra("bind", "yes");
			}
			goActivity(intent);
		}

	}

	/**
	 * 监测数据
	 * 
	 * @return
	 */
	private boolean checkData() {

		// Checks the account first, then the password, so only the first missing field gets a
		// toast; whitespace-only input counts as filled because TextUtils.isEmpty does not trim.
		if (TextUtils.isEmpty(mAccountEdt.getText().toString())) {
			showToast("登录账号不能为空");
			return false;
		} else if (TextUtils.isEmpty(mLoginPassEdt.getText().toString())) {
			showToast("登录密码不能为空");
			return false;
		} else {

			return true;
		}
	}

	/**
	 * 芒果TV 登陆
	 */
	private void tvLogin() {

		// Without a connection no request is sent and no login callback fires, only the toast.
		if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {

			String operation = "tvLogin";
			String url = RequestUrlBuild.getUrl_account();

			HashMap<String, Object> params = new HashMap<String, Object>();

			String pass = "";
			// If encryption throws, the stack trace is printed and the request still goes out with
			// pass left as the empty string.
			try {
				pass = RSAUtil.encryptByPublicKey(mLoginPassEdt.getText()
						.toString().getBytes(), RSAUtil.getPublicKey());
			} catch (Exception e) {
				e.printStackTrace();
			}

			params.put("username", mAccountEdt.getText().toString());
			params.put("password", pass);
			// isBind is added only in binding mode; the response is then handled the same way up
			// to the bind branch below.
			if ("yes".equals(bind))
				params.put("isBind", "true");

			// The loading dialog is closed at the start of both onSuccess and onFailed.
			showLoadingDialog();
			new NetWorkManager(this, operation,
					url, params, new DataResponceListener() {
						@Override
						public void onSuccess(JsonObject dataInfo) {
							closeLoadingDialog();

							System.out.println("==============onSuccess===============");

							String ticket = dataInfo.get("ticket")
									.getAsString();

							JsonElement userinfoJson = dataInfo
									.get("userinfo");
							if (userinfoJson != null) {
								UserInfo userInfo = new Gson()
										.fromJson(userinfoJson,
												UserInfo.class);

								// The thirdId preference and popAllDialog below run before the
								// binding decision, so they happen in both modes.
								mPrefs.setThirdId(userInfo.getThirdId());
								userInfo.setTicket(ticket);

								HunanTVSDK.popAllDialog();
								if ("yes".equals(bind)) {

									// In binding mode nothing is cached here and the login
									// callback is not called; bind caches ticket and user only
									// when bindTvAccount succeeds.
									bind(ticket, userInfo);

								} else {

									// 缓存用户信息
									mPrefs.setTiket(ticket);
									uuid = userInfo.getUuid();
									userInfo.setTicket(ticket);
									mPrefs.setUserInfo(userInfo);
									mPrefs.setUserNumber(userInfo.getUuid());
									mPrefs.setUserInfoSucess(true);
									mPrefs.setLocalAccount(userInfo
											.getLoginaccount());

									if (HunanTVSDK.mLoginCallBack != null) {
										HunanTVSDK.mLoginCallBack
												.loginSuccess(userInfo);
									}
								}

							} else {
								// A response without userinfo counts as a failed login: the
								// success flag is cleared and the callback receives LOGIN_FAILED.
								mPrefs.setUserInfoSucess(false);

								if (HunanTVSDK.mLoginCallBack != null) {
									HunanTVSDK.mLoginCallBack.loginFailed(
											Constants.LOGIN_FAILED, "获取用户信息失败");
								}
							}

						}

						@Override
						public void onFailed(String msg) {
							closeLoadingDialog();

							// Shows the server's message when there is one, otherwise a generic
							// login-failed toast.
							if (msg != null) {
								Toast.makeText(MGLoginActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MGLoginActivity.this, "登录失败",
										Toast.LENGTH_SHORT).show();
							}

							if (mPrefs != null)
								mPrefs.setUserInfoSucess(false);

							if (HunanTVSDK.mLoginCallBack != null) {
								HunanTVSDK.mLoginCallBack.loginFailed(
										Constants.LOGIN_FAILED, "获取用户信息失败");
							}
						}
					});
		}

	}

	/**
	 * Sends bindTvAccount with the stored visitor ID, the user's uuid and login account. The
	 * TreeMap orders the keys loginAccount, uuid, visitorId. On success it writes the same
	 * preference fields as the normal login path and shows the top toast. Neither outcome calls
	 * the login callback.
	 */
	private void bind(final String ticket, final UserInfo userinfo) {

		String url = RequestUrlBuild.getUrl_account();
		String operation = "bindTvAccount";

		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("visitorId", mPrefs.getVistorId());

		if (userinfo != null) {
			params.put("uuid", userinfo.getUuid());
		}
		params.put("loginAccount", userinfo.getLoginaccount());

		new NetWorkManager(this, operation,
				url, params, new DataResponceListener() {
					@Override
					public void onSuccess(JsonObject dataInfo) {
						// 绑定成功 缓存用户信息
						mPrefs.setTiket(ticket);
						userinfo.setTicket(ticket);
						mPrefs.setUserInfo(userinfo);
						mPrefs.setUserNumber(userinfo.getUuid());
						mPrefs.setUserInfoSucess(true);
						mPrefs.setLocalAccount(userinfo.getLoginaccount());

						makeToast("恭喜您成功绑定芒果TV账号!!!");

					}

					@Override
					public void onFailed(String throwable) {
						if (!throwable.isEmpty()) {
							makeToast(throwable);
						}

					}
				});

	}

	/**
	 * Shows a long toast at the top centre using the rallerel_toast layout, with the message in
	 * rallerel_toast_text.
	 */
	private void makeToast(String toastMessage) {
		View layout = LayoutInflater.from(getApplicationContext()).inflate(
				CusRes.getIns().getResLayoutId("rallerel_toast"), null);
		TextView text = (TextView) layout.findViewById(CusRes.getIns()
				.getResViewID("rallerel_toast_text"));

		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		text.setText(toastMessage);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 捕获返回事件 取消事件回掉
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel to the callback and then still falls through to the default
		// handling, which closes the activity; the cancel button in onClick finishes without this
		// callback.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showToast("取消登录");
			if (HunanTVSDK.mLoginCallBack != null) {
				HunanTVSDK.mLoginCallBack.loginCancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches load the same layout name; setting the content replaces every view, so
		// initView must find them again and reattach the listeners.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView();
		} else {
			setContentView();
		}
		initView();
	}

	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and a focused view has a
		// window token; otherwise nothing happens.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
