/*
 * Binds the current visitor account to a registered account from a dialog form. The user enters an
 * account, a password and a verification code; the code is requested with the account text as the
 * mobile number. A successful code request disables the request button and runs a 120-second
 * countdown, and the text watcher keeps the button disabled until that countdown resets the label.
 * Submitting checks the fields, RSA-encrypts the password and sends it with the visitor's uuid as
 * a bindAccount request; success replaces the cached ticket and user and closes all SDK dialogs.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.aes.RSAUtil;

import java.util.HashMap;

public class BindVisitorActivity extends BaseDialogActivity {

	private Context mContext = null;
	private Button mRegiserBtn = null;
	private EditText mAccountEdt = null;
	private EditText mLoginPassEdt = null;
	private View mCancel = null;

	private EditText mVerifyEdt = null;
	/**
	 * The row holding the verification code input; the mail toggle hides or shows it.
	 */
	private View mVerifyLl = null;
	private TextView mVerifyTv = null;
	private TextView mMailTv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_bindvisitor"));
		setDialogParam(); // 设置窗口大小
		initView();
	}

	private void initView() {

		mRegiserBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_register_btn"));
		mAccountEdt = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_register_account_et"));
		mLoginPassEdt = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_register_loginPass_et"));
		mCancel = findViewById(CusRes.getIns().getResViewID("rallerel_register_cancel_iv"));
		mVerifyEdt = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_register_verify_et"));
		mVerifyLl = findViewById(CusRes.getIns().getResViewID("rallerel_register_verify_ll"));
		mVerifyTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_register_verify_tv"));
		mMailTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_register_mail_tv"));

		HunanTVSDK.addActivity(this);
		mRegiserBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mVerifyTv.setOnClickListener(this);
		mMailTv.setOnClickListener(this);
		mAccountEdt.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == CusRes.getIns().getResViewID("rallerel_register_btn")) {// 注册
			if (checkData()) {
				tvRegister();
			}
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_cancel_iv")) {// 取消
			finish();
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_verify_tv")) {// 获取验证码
			tvGetmobilecode();
		} else if (id == CusRes.getIns().getResViewID("rallerel_register_mail_tv")) {// 切换邮箱注册
			// Toggles between the phone and mail layouts, with the link text naming the other mode
			// each time.
			if (mVerifyLl.isShown()) {
				mVerifyLl.setVisibility(View.GONE);
				mMailTv.setText("使用手机注册？");
			} else {
				mVerifyLl.setVisibility(View.VISIBLE);
				mMailTv.setText("使用邮箱注册？");
			}
		}
	}

	/**
	 * checkData 注册前输入框检查
	 */
	private boolean checkData() {
		// Checks run in order account, password, code, and only the first empty field is reported;
		// the code field is checked even while its row is hidden.
		boolean valid = false;
		if (TextUtils.isEmpty(mAccountEdt.getText().toString())) {
			showToast("登录账号不能为空");
		} else if (TextUtils.isEmpty(mLoginPassEdt.getText().toString())) {
			showToast("登录密码不能为空");
		} else if (TextUtils.isEmpty(mVerifyEdt.getText().toString())) {
			showToast("验证码不能为空");
		} else {
			valid = true;
		}
		return valid;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only with a non-empty account and the idle label; during the
			// countdown the label differs, so typing cannot re-enable it early.
			if (!TextUtils.isEmpty(mAccountEdt.getText().toString())
					&& "获取验证码".equals(mVerifyTv.getText())) {
				mVerifyTv.setEnabled(true);
			} else {
				mVerifyTv.setEnabled(false);
			}
		}
	};
	/**
	 * tvRegister 帐号注册
	 */
	private void tvRegister() {
		if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println("=================tvRegister");
			String operation = "bindAccount";
			String url = RequestUrlBuild.getUrl_account();
			HashMap<String, Object> params = new HashMap<String, Object>();
			String pass = "";
			try {
				// If encryption throws, the trace is printed and the empty string stays as the
				// password sent.
				pass = RSAUtil.encryptByPublicKey(mLoginPassEdt.getText().toString().getBytes(), RSAUtil.getPublicKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("password", pass);
			params.put("username", mAccountEdt.getText().toString());
			params.put("mobilecode", mVerifyEdt.getText().toString());
			UserInfo userInfo = mPrefs.getUserInfo();
			// Requires a cached user in prefs; its uuid identifies the visitor account to bind.
			String uuid = userInfo.getUuid();
			params.put("visitorId", uuid);

			new NetWorkManager(this, operation, url, params, new DataResponceListener() {

				@Override
				public void onSuccess(JsonObject dataInfo) {
					String ticket = dataInfo.get("ticket").getAsString();
					mPrefs.setTiket(ticket); // 缓存当前ticket
					JsonElement userinfoJson = dataInfo.get("userinfo");
					if (userinfoJson != null) {
						// The new ticket and user replace the visitor's cached data, so later
						// screens see the bound account.
						UserInfo userInfo = (UserInfo) new Gson().fromJson(userinfoJson, UserInfo.class);
						userInfo.setTicket(ticket);
						mPrefs.setUserInfo(userInfo);// 缓存当前账号
						mPrefs.setUserNumber(userInfo.getUuid());// 缓存用户id
						mPrefs.setUserInfoSucess(true);
						mPrefs.setLocalAccount(userInfo.getLoginaccount());
						Toast.makeText(BindVisitorActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
						// Closes every dialog registered with the SDK, this one included, after a
						// successful bind.
						HunanTVSDK.popAllDialog();
					} else {
						Toast.makeText(BindVisitorActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailed(String msg) {
					Toast.makeText(BindVisitorActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * tvGetmobilecode 获取手机短信认证码
	 */
	private void tvGetmobilecode() {
		String operation = "tvGetmobilecode";
		String url = RequestUrlBuild.getUrl_account();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The account field doubles as the mobile number; nothing checks its format before
		// sending.
		params.put("mobile", mAccountEdt.getText().toString());
		new NetWorkManager(this, operation, url, params, new DataResponceListener() {

			@Override
			public void onSuccess(JsonObject dataInfo) {
				Handler handler = new Handler();
				// Posting the runnable runs it through a Handler bound to the current thread's
				// looper.
				handler.post(lockGetVifiryCodeBtn);
			}

			@Override
			public void onFailed(String msg) {
				showToast(msg != null ? msg : "获取验证码失败");
			}
		});
	}

	CountDownTimer mCountdownTimer = null;

	// 修改获取验证码的状态
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			mVerifyTv.setEnabled(false);
			// The extra millisecond makes the first tick read 120001 / 1000 = 120 seconds, after
			// which the label counts down once per second.
			mCountdownTimer = new CountDownTimer(120 * 1000 + 1, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mVerifyTv.setText((millisUntilFinished / 1000) + "秒后重新获取");
				}

				@Override
				public void onFinish() {
					mVerifyTv.setEnabled(true);
					// Restores the exact idle label that the text watcher compares against, which
					// lets a new code request be made.
					mVerifyTv.setText("获取验证码");
				}
			}.start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null) {
			// Cancelling stops further ticks from updating views of a destroyed activity.
			mCountdownTimer.cancel();
		}
	}
}
