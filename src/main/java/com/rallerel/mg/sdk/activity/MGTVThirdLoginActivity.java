/*
 * Shows an account login dialog whose login button stays disabled until both the phone-number and
 * password fields hold non-blank text. Each field's text watcher updates its own flag and then
 * calls checkIsLogin. Pressing login sends the username and the RSA-encrypted password to the
 * account endpoint through NetWorkManager. On success the returned ticket and user info are stored
 * in mPrefs, the activities tracked by MGActivityManager are finished, and HunanTVSDK's static
 * login callback is told of success or failure. The WeChat and QQ buttons hand a platform adapter
 * to the shared ThridPlatformManager, which also receives onActivityResult so those logins can
 * finish.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.adapter.QQAdapter;
import com.rallerel.imgo.activity.account.adapter.ThridPlatformManager;
import com.rallerel.imgo.activity.account.adapter.WXAdapter;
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
import com.rallerel.mg.sdk.utils.MGActivityManager;
import com.rallerel.mg.sdk.utils.MGUtils;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * 登录
 */
public class MGTVThirdLoginActivity extends BaseDialogActivity {

	private EditText mEditText_phoneNumber, mEditText_password;
	private TextView mTextView_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_register"));
		initView();
		intViewEvent();
	}

	/**
	 * Views are looked up by resource name through CusRes, so each name string must match an id in
	 * the inflated layout. Every clickable view uses this activity as its listener, and onClick
	 * tells them apart.
	 */
	private void initView(){
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_back")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_customer_service")).setOnClickListener(this);
		mEditText_phoneNumber = (EditText) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_phonenumber"));
		mEditText_password = (EditText) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_password"));
		mTextView_login = (TextView)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_game_btn"));
		// Starts disabled because both fields start empty; checkIsLogin enables it once both hold
		// text.
		mTextView_login.setEnabled(false);
		mTextView_login.setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_forgot_pwd_btn")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_weixin")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_qq")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_weibo")).setOnClickListener(this);
	}

	private void intViewEvent(){
		// Must be assigned before any WeChat or QQ click and before onActivityResult, since those
		// paths call it without a null check.
		mThridPlatformManager = ThridPlatformManager.getInstance();
		//判断手机号
		mEditText_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed before the test, so a field holding only spaces counts as
				// empty and keeps the button disabled.
				String sText = mEditText_phoneNumber.getText().toString().trim();
				if (!TextUtils.isEmpty(sText)) {
					isNullForPhoneNumber = false;
				}else {
					isNullForPhoneNumber = true;
				}
				checkIsLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//判断密码
		mEditText_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sText = mEditText_password.getText().toString().trim();
				if (!TextUtils.isEmpty(sText)) {
					isNullForPwd = false;
				}else {
					isNullForPwd = true;
				}
				checkIsLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Both start true to match the empty fields and the disabled button set in initView. Each
	 * watcher refreshes only its own flag.
	 */
	private boolean isNullForPhoneNumber = true;
	private boolean isNullForPwd = true;

	/**
	 * Recomputes the button state from both flags on every edit. The button is enabled with the
	 * orange background only when both flags are false, otherwise it is disabled and grey.
	 * Example: phone "138" with password "  " leaves isNullForPwd true, so the button stays grey
	 * and disabled.
	 */
	private void checkIsLogin(){
		//密码不为空 && 手机号不为空
		if (!isNullForPhoneNumber && !isNullForPwd) {
			Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_orange");
			mTextView_login.setBackgroundDrawable(dr);
			mTextView_login.setEnabled(true);
		}else {
			Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_grey");
			mTextView_login.setBackgroundDrawable(dr);
			mTextView_login.setEnabled(false);
		}
	}

	private void gotoCustomerService(){
		Tencent mTencent = null;
		String CUSTOMER_SERVICE_APP_KEY = "YOUR_QQ_APP_ID";
		String CUSTOMER_SERVICE_QQ = "YOUR_CUSTOMER_SERVICE_QQ";
		if (mTencent == null) {
			mTencent = Tencent.createInstance(CUSTOMER_SERVICE_APP_KEY, MGTVThirdLoginActivity.this);
		}
		// A return of 0 means the QQ conversation started; any other code is shown in a long
		// toast.
		int ret = mTencent.startWPAConversation(this, CUSTOMER_SERVICE_QQ, "");
		switch (ret) {
		case 0:
			//调用成功进入会话...
			break;
		default:
			Toast.makeText(getApplicationContext(), "start WPA conversation failed. error:" + ret, Toast.LENGTH_LONG ).show();
			break;
		}

	}

	private void login(){
		// When offline, this returns before the loading dialog is shown, so no request is sent and
		// no login callback fires.
		if(!AndroidTools.isNetworkConnected(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String operation = "tvLogin";
		String url = RequestUrlBuild.getUrl_account();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String pass = "";
		try {
			// Only the password is RSA-encrypted with the public key; the username is sent as
			// typed. Neither value is trimmed, unlike in the emptiness checks done by the
			// watchers.
			pass = RSAUtil.encryptByPublicKey(mEditText_password.getText().toString().getBytes(), RSAUtil.getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("username",mEditText_phoneNumber.getText().toString());
		params.put("password", pass);

		// Both response callbacks call closeLoadingDialog first, so the dialog shown here is
		// closed on either outcome.
		showLoadingDialog();
		new NetWorkManager(MGTVThirdLoginActivity.this, operation, url, params, new DataResponceListener() {

					@Override
					public void onSuccess(JsonObject dataInfo) {//数据的封装类
						closeLoadingDialog();
						System.out.println("==============onSuccess===============");
						// The response must carry a ticket string. The userinfo block is optional,
						// and its absence is reported to the host as a login failure.
						String ticket=dataInfo.get("ticket").getAsString();
								JsonElement userinfoJson = dataInfo.get("userinfo");
								if(null!=userinfoJson){
									UserInfo userInfo =new Gson().fromJson(userinfoJson,UserInfo.class);
									//以下是设置保存userInfo的信息
									mPrefs.setThirdId(userInfo.getThirdId());
									userInfo.setTicket(ticket);
									MGActivityManager.getInstance().finishAllActivity();
									//以下是设置Tiket信息
									mPrefs.setTiket(ticket);
									userInfo.getUuid();
									userInfo.setTicket(ticket);
									// The stored user info carries the ticket set just above, and
									// its uuid is also saved as the user number.
									mPrefs.setUserInfo(userInfo);
									mPrefs.setUserNumber(userInfo.getUuid());
									mPrefs.setUserInfoSucess(true);
									mPrefs.setLocalAccount(userInfo.getLoginaccount());
									// The SDK login callback is a static field that may be unset,
									// so each notification checks it first.
									if(HunanTVSDK.mLoginCallBack!=null){
										HunanTVSDK.mLoginCallBack.loginSuccess(userInfo);
									}
								}else{
									mPrefs.setUserInfoSucess(false);
									if(HunanTVSDK.mLoginCallBack!=null){
										HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED,"获取用户信息失败");
									}
								}

					}

					@Override
			public void onFailed(String msg) {
				closeLoadingDialog();
				// Shows the server message when one is given, otherwise a generic failure text.
				// Either way the host callback gets the same failure code and message.
				if (msg!=null) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				if(null!=mPrefs){
					mPrefs.setUserInfoSucess(false);
				}
				if(HunanTVSDK.mLoginCallBack!=null){
					HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
				}
			}
		});
	}

	/**
	 * Assigned in intViewEvent. Each third-party button sets a new adapter on it before calling
	 * toLogin.
	 */
	private ThridPlatformManager mThridPlatformManager = null;
	//微信登录
	private void loginByWeixin(){
		mThridPlatformManager.setThridPlatformAdapter(new WXAdapter(MGTVThirdLoginActivity.this));//利用适配器把具体的登录方式加进去
		mThridPlatformManager.toLogin();
	}

	//QQ登录
	private void loginByQQ(){
		mThridPlatformManager.setThridPlatformAdapter(new QQAdapter(MGTVThirdLoginActivity.this));
		mThridPlatformManager.toLogin();
	}

	//微博登录
	private void loginByWeibo(){
		// Weibo login only shows a notice; no request is made.
		MGUtils.showToast(this, "暂不支持微博登录");
	}

	//忘记密码
	private void forgetPwd(){
		startActivity(new Intent(MGTVThirdLoginActivity.this, MGTVForgetPwdActivity.class));
	}

	/**
	 * Each clicked view's id is compared with ids resolved by name on every click; views with any
	 * other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_back")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_customer_service")) {
			//客服界面
			gotoCustomerService();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_game_btn")) {
			//登录游戏
			login();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_forgot_pwd_btn")) {
			//忘记密码
			forgetPwd();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_weixin")) {
			//第三方登陆  ---- 微信
			loginByWeixin();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_qq")) {
			//第三方登陆 --- QQ
			loginByQQ();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_thirdlogin_weibo")) {
			//第三方登陆 --- 微博
			loginByWeibo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the platform manager so that a third-party login started from
		// this screen can finish.
		mThridPlatformManager.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relaunching with a userName extra prefills the phone field, and through its watcher this
		// also refreshes the login button state.
		String sUserName = intent.getStringExtra("userName");
		if (sUserName != null) {
			mEditText_phoneNumber.setText(sUserName);
		}
	}
}
