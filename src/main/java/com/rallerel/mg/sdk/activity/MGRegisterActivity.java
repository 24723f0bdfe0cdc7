/*
 * Shows a registration form with an account (phone) field, a password field and an SMS code field,
 * plus a button that requests a code and then locks itself for a 120-second countdown. Registering
 * RSA-encrypts the password and posts tvRegister with the code. On success it caches the ticket
 * and user in the shared preferences, then either notifies the static login callback or, when the
 * intent carried bind=yes, sends bindTvAccount. The code button's enabled state is shared by a
 * text watcher on the account field and the countdown, which coordinate through the button's label
 * text.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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

public class MGRegisterActivity extends BaseDialogActivity {

	private Context mContext = null;
	private Button mRegiserBtn = null;
	private EditText mAccountEdt = null;
	private EditText mLoginPassEdt = null;
	private View mCancel = null;
	private EditText mVerifyEdt = null;
	private View mVerifyLl = null;
	private TextView mVerifyTv = null;
	/**
	 * Copied from the intent in onCreate; only "yes" selects binding mode, and null means normal
	 * registration.
	 */
	private String bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView();
		setDialogParam();

		bind = getIntent().getStringExtra("bind");

		initView();
	}

	private void setContentView() {
		setContentView(CusRes.getIns().getResLayoutId("rallerel_mg_register"));
	}

	private void initView() {
		mRegiserBtn = (Button) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_btn1"));
		mAccountEdt = (EditText) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_account_et1"));
		mLoginPassEdt = (EditText) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_loginPass_et1"));
		mCancel = (View) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_cancel_iv1"));
		mVerifyEdt = (EditText) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_verify_et1"));
		mVerifyLl = (View) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_verify_ll1"));
		mVerifyTv = (TextView) findViewById(CusRes.getIns().getResViewID(
				"rallerel_register_verify_tv1"));

		HunanTVSDK.addActivity(this);

		// 监听事件
		mRegiserBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mVerifyTv.setOnClickListener(this);

		// Until the account field is first edited, the code button keeps whatever enabled state
		// the layout gives it.
		mAccountEdt.addTextChangedListener(textWatcher);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == CusRes.getIns().getResViewID("rallerel_register_btn1")) {
			// 注册
			if (!checkData())
				return;

			tvRegister();
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_cancel_iv1")) {
			//返回键
			hintKbTwo();
			finish();
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_verify_tv1")) {
			//获取验证码
			tvGetmobilecode();
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_mail_tv1")) {
			if (mVerifyLl.isShown()) {
				mVerifyLl.setVisibility(View.GONE);
			} else {
				mVerifyLl.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks account, password and code in that order and stops at the first empty one, so only
	 * one toast is shown.
	 */
	private boolean checkData() {

		if (TextUtils.isEmpty(mAccountEdt.getText().toString())) {
			showToast("注册账号不能为空");
			return false;
		} else if (TextUtils.isEmpty(mLoginPassEdt.getText().toString())) {
			showToast("登录密码不能为空");
			return false;
		} else if (TextUtils.isEmpty(mVerifyEdt.getText().toString())) {
			showToast("验证码不能为空");
			return false;
		} else {

			return true;
		}

	}

	/**
	 * 芒果TV 注册接口
	 */
	private void tvRegister() {

		if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {

			String operation = "tvRegister";
			String url = RequestUrlBuild.getUrl_account();

			HashMap<String, Object> params = new HashMap<String, Object>();

			String pass = "";
			// If encryption throws, the request still goes out with an empty password string.
			try {
				pass = RSAUtil.encryptByPublicKey(mLoginPassEdt.getText()
						.toString().getBytes(), RSAUtil.getPublicKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("yes".equals(bind))
				params.put("isBind", "true");
			params.put("username", mAccountEdt.getText().toString());
			params.put("password", pass);
			// The code typed by the user travels with the registration request; the server checks
			// it.
			params.put("mobilecode", mVerifyEdt.getText().toString());

			showLoadingDialog();
			new NetWorkManager(this, operation,
					url, params, new DataResponceListener() {
						@Override
						public void onSuccess(JsonObject dataInfo) {
							closeLoadingDialog();

							String ticket = dataInfo.get("ticket")
									.getAsString();
							// Unlike login, the ticket is saved before userinfo is checked, so it
							// stays stored even when the response has no userinfo.
							mPrefs.setTiket(ticket);

							JsonElement userinfoJson = dataInfo
									.get("userinfo");
							if (userinfoJson != null) {
								UserInfo userInfo = new Gson()
										.fromJson(userinfoJson,
												UserInfo.class);

								// The thirdId preference is set from the uuid here; bind reads it
								// back as its uuid parameter, so this write must come first.
								mPrefs.setThirdId(userInfo.getUuid());
								userInfo.setTicket(ticket);

								// 缓存用户信息
								mPrefs.setUserInfo(userInfo);
								mPrefs.setUserNumber(userInfo.getUuid());
								mPrefs.setUserInfoSucess(true);
								mPrefs.setLocalAccount(userInfo.getLoginaccount());

								HunanTVSDK.popAllDialog();
								if ("yes".equals(bind)) {
									// Binding mode skips the login callback; bind reports only
									// through toasts.
									bind(ticket, userInfo);
								} else {
									if (HunanTVSDK.mLoginCallBack != null) {
										HunanTVSDK.mLoginCallBack
												.loginSuccess(userInfo);
									}
								}
							} else {
								// A response without userinfo is reported as LOGIN_FAILED and
								// clears the success flag, even though the ticket was already
								// saved.
								mPrefs.setUserInfoSucess(false);
								if (HunanTVSDK.mLoginCallBack != null) {
									HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED,"获取用户信息失败");
								}
							}
						}

						@Override
						public void onFailed(String msg) {
							closeLoadingDialog();
							// The success flag is cleared and the callback gets LOGIN_FAILED, the
							// same as a response without userinfo.
							mPrefs.setUserInfoSucess(false);
							if (msg != null) {
								showToast(msg);
							} else {
								showToast("注册失败");
							}
							if (HunanTVSDK.mLoginCallBack != null) {
								HunanTVSDK.mLoginCallBack.loginFailed(
										Constants.LOGIN_FAILED, "获取用户信息失败");
							}

						}
					});
		}

	}

	/**
	 * Takes uuid from the thirdId preference written in tvRegister's success handler rather than
	 * from userinfo. The TreeMap orders the keys loginAccount, uuid, visitorId. On success it
	 * repeats the preference writes and shows a custom toast.
	 */
	private void bind(final String ticket, final UserInfo userinfo) {

		String url = RequestUrlBuild.getUrl_account();
		String operation = "bindTvAccount";

		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("visitorId", mPrefs.getVistorId());
		String uuid = mPrefs.getThirdId();
		params.put("uuid", uuid);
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

						// Builds the same long, top-centred custom toast as the login screen's
						// makeToast, with the text set on the inflated view.
						View layout = LayoutInflater
								.from(getApplicationContext())
								.inflate(CusRes.getIns().getResLayoutId(
										"rallerel_toast"), null);
						TextView text = (TextView) layout.findViewById(CusRes
								.getIns().getResViewID("rallerel_toast_text"));

						Toast toast = new Toast(MGRegisterActivity.this);
						toast.setDuration(Toast.LENGTH_LONG);
						text.setText("恭喜您成功绑定芒果TV账号!!!");
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
								0, 0);
						toast.setView(layout);
						toast.show();
					}

					@Override
					public void onFailed(String throwable) {
						// A null message falls back to a generic bind-failed toast.
						showToast(throwable != null ? throwable : "绑定失败");
					}
				});

	}

	/**
	 * 获取验证码
	 */
	private void tvGetmobilecode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the decor view's window token, so no focused view is needed.
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
		String operation = "tvGetmobilecode";
		String url = RequestUrlBuild.getUrl_account();

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The account field's text is sent as the phone number; it is not checked before the
		// request.
		params.put("mobile", mAccountEdt.getText().toString());

		showLoadingDialog();
		new NetWorkManager(this, operation,
				url, params, new DataResponceListener() {
					@Override
					public void onSuccess(JsonObject dataInfo) {
						closeLoadingDialog();

						/**
						 * 成功之后锁定获取验证码按钮
						 * */
						new Handler().post(lockGetVifiryCodeBtn);
					}

					@Override
					public void onFailed(String msg) {
						closeLoadingDialog();

						if (msg != null) {
							Toast.makeText(MGRegisterActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							showToast("获取验证码失败");
						}
					}
				});
	}

	/**
	 * 验证码按钮文本监听事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The label is compared with the idle text, so edits keep the button disabled while a
			// countdown label is shown. Once onFinish restores the idle label, the next edit with
			// a non-empty account enables it.
			String phone = mAccountEdt.getText().toString();
			if (!TextUtils.isEmpty(phone)
					&& "获取验证码".equals(mVerifyTv.getText())) {
				mVerifyTv.setEnabled(true);
			} else {
				mVerifyTv.setEnabled(false);
			}
		}

	};

	/**
	 * 验证码按钮锁定
	 */
	CountDownTimer mCountdownTimer = null;
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			mVerifyTv.setEnabled(false);
			// 120 * 1000 + 1 = 120001 ms with 1000 ms ticks. A tick near 120001 ms shows 120001 /
			// 1000 = 120 seconds, and later ticks count down. onFinish then re-enables the button
			// and restores the idle label that the text watcher checks for.
			mCountdownTimer = new CountDownTimer(120 * 1000 + 1, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mVerifyTv.setText(millisUntilFinished / 1000 + "秒后重新获取");
				}

				@Override
				public void onFinish() {
					mVerifyTv.setEnabled(true);
					mVerifyTv.setText("获取验证码");
				}
			}.start();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last started countdown so its ticks stop updating the views after the
		// activity is destroyed.
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches load the same layout name; the new content replaces every view, so
		// initView must find them again and reattach listeners and the text watcher.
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
		// window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
