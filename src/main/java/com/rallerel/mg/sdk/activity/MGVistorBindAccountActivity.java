/*
 * Binds a visitor session to a phone account. The user enters a number, requests an SMS code,
 * types it in and submits both. Two TextWatchers track whether each field is empty, and
 * checkBindBtnStatus enables the bind button only when both hold text. A successful code request
 * starts a 60-second countdown driven by mHandle messages, which re-enables the code button at
 * zero. bindAccount checks the number's format locally and then posts it with the code; on success
 * it stores the returned ticket and user info in mPrefs and calls HunanTVSDK.popAllDialog.
 */
package com.rallerel.mg.sdk.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.base.diy.ToastUtils;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.utils.MGUtils;
import com.rallerel.sdk.net.MGSDKConstant;

import java.util.HashMap;

/**
 *  
 *  游客状态绑定帐号
 *
 */
public class MGVistorBindAccountActivity extends BaseDialogActivity{
	
	// 返回、关闭
	private ImageView mBack, mCancle;
	
	// 手机号、验证码、密码
	private EditText mPhoneNumber, mTextMessage, mPassword;

	// 获取验证码
	private TextView mVeritionCode;
	
	// 绑定
	private TextView mBindBtn;
	
	
	
	// 获取手机号
	private String phoneNum = null;
	
	private String verificationCode = null;
	
    /**
     * Both flags start true, so the bind button stays disabled until each field holds non-blank
     * text.
     */
    private Boolean isNullPhoneNum = true;
	
	private Boolean isNullVerificationCode = true; 

	/**
	 * Seconds left in the countdown; setVerificationBtnDisEnable resets it to 60 each time the
	 * countdown starts.
	 */
	private int count = 60;
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message with what 0 shows count, decrements it and posts itself again a second
			// later. Starting from 60, the label reads 60s down to 1s; after the tick that shows
			// 1, count reaches 0 and the button is restored instead of the message being posted
			// again.
			if(msg.what == 0){
				mVeritionCode.setText(count + "s重新获取");
				count --;
				if(count == 0){
					setVerificationBtnEnable();
				}else{
					sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		initView();
		initEvent();

	}
	
	
	private void setContentView(){
		setContentView(CusRes.getIns().getResLayoutId("rallerel_sdk_mg_vistor_bind"));
	}
	
	private void initView() {
		// 返回、关闭
		findViewById(CusRes.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_back")).setOnClickListener(
				this);
		findViewById(CusRes.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_delete")).setOnClickListener(
				this);

		// 手机号、验证码
		mPhoneNumber = (EditText) findViewById(CusRes.getInstance(
				getApplicationContext()).getResViewID(
				"rallerel_sdk_vistor_bind_phonenumber"));
		mTextMessage = (EditText) findViewById(CusRes.getInstance(
				getApplicationContext()).getResViewID(
				"rallerel_sdk_vistor_bind_input_verification_code"));
		
		// 获取验证码
		mVeritionCode = (TextView) findViewById(CusRes.getInstance(
				getApplicationContext()).getResViewID(
				"rallerel_sdk_vistor_bind_btn_verification_code"));
		mVeritionCode.setOnClickListener(this);

		// 绑定
		mBindBtn = (TextView) findViewById(CusRes.getInstance(
				getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_bind_btn"));
		mBindBtn.setOnClickListener(this);
		// Registers this activity with HunanTVSDK; the success path of bindAccount calls
		// HunanTVSDK.popAllDialog.
		HunanTVSDK.addActivity(this);
		
	}
	
	
	
	
	
	private void initEvent() {
		// phoneNum starts as the phoneNum intent extra, which may be null, and is replaced by the
		// trimmed field text whenever the field changes; getVarificationMsg sends this value.
		phoneNum = getIntent().getStringExtra("phoneNum");
		mPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed, so a field holding only spaces counts as empty.
				phoneNum = mPhoneNumber.getText().toString().trim();
				if(!TextUtils.isEmpty(phoneNum)){
					isNullPhoneNum = false;
				}else{
					isNullPhoneNum = true;
				}
				checkBindBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mTextMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				verificationCode = mTextMessage.getText()
						.toString().trim();
				if(!TextUtils.isEmpty(verificationCode)){
					isNullVerificationCode = false;
				}else{
					isNullVerificationCode = true;
				}
				checkBindBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Starting disabled matches the initial true flags, because checkBindBtnStatus only acts
		// when the button's state differs from what the flags require.
		mBindBtn.setEnabled(false);
		mBindBtn.setOnClickListener(this);
	}
	
	private void checkBindBtnStatus(){
		// The background and enabled state change only on a transition, so repeated keystrokes do
		// not reload the drawable.
		if(isNullPhoneNum  || isNullVerificationCode){
			if(mBindBtn.isEnabled()){
				Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_grey");
				mBindBtn.setBackgroundDrawable(dr);
				mBindBtn.setEnabled(false);
			}
		}else{
			if(!mBindBtn.isEnabled()){
				// 绑定
				Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_orange");
				mBindBtn.setBackgroundDrawable(dr);
				mBindBtn.setEnabled(true);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// 返回、关闭
		if (v.getId() == CusRes.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_back")) {
			finish();
		} else if (v.getId() == CusRes.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_delete")) {
			finish();
		} else if (v.getId() == CusRes
				.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_bind_btn_verification_code")) {

			// 获取验证码信息
			getVarificationMsg();
		} else if (v.getId() == CusRes
				.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_vistor_bind_btn")) {

			// 绑定帐号
			bindAccount();
		}
	}
	
	/**
	 * 
	 * 获取手机验证码
	 * 
	 */
	private void getVarificationMsg(){
		// Sends phoneNum as mobile. On success the code button is disabled and the countdown
		// begins; on failure the server's message is shown, or a fixed text when it is empty.
		String mobile =  phoneNum;
		MGHttpUtils httpUtils = new MGHttpUtils();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 手机号
		params.put("mobile", mobile);
		String url = "https://api.example/s/account/tvGetmobileauth";
	
		 showLoadingDialog();
		httpUtils.sendJsonObjectRequest(MGVistorBindAccountActivity.this, url,
				params, new IJsonObjectResponce() {

					@Override
					public void onSuccess(JsonObject dataInfo) {
					closeLoadingDialog();
					setVerificationBtnDisEnable();
				}


					@Override
					public void onFailed(String msg) {
						closeLoadingDialog();
						 if (!TextUtils.isEmpty(msg)) {
							  ToastUtils.showToast(getApplicationContext(), msg);
			                }else{
			                	 // 提示：获取验证码失败
							  ToastUtils.showToast(getApplicationContext(), "获取验证码失败");
			                }
					}
				});
	}
	 /*
     * 设置获取验证码 按钮状态，可以从新获取
     */
	private void setVerificationBtnEnable(){
	  	mVeritionCode.setEnabled(true);
	  	mVeritionCode.setText("获取验证码");
	  	// The colour literals are ARGB, with FF as the fully opaque alpha.
	  	mVeritionCode.setTextColor(0xFFF06000);
	  	
	  
	}
	 /*
     * 设置获取验证码 按钮状态， 不可以从新获取
     */
	private void setVerificationBtnDisEnable(){
		mVeritionCode.setEnabled(false);	
		mVeritionCode.setTextColor(0xffC7C7C7);
		count = 60;
		// A zero delay posts the first tick at once, so the label shows 60s immediately.
		mHandle.sendEmptyMessageDelayed(0, 0);
	}
	
	/**
	 * 
	 * 绑定账户
	 */
	private void bindAccount(){

		final String phoneNumber = mPhoneNumber.getText().toString().trim();
		String verationCode = mTextMessage.getText().toString().trim();
		// 验证手机号是否正确
		MGSDKConstant.PhoneFormatError error = MGUtils.checkPhoneNumberFormat(phoneNumber);
		if (error != MGSDKConstant.PhoneFormatError.OK) {
		    String msg = MGUtils.GetPhoneFormatErrorMessage(error);
		    if(msg != null){
		    	ToastUtils.showToast(getApplicationContext(), msg);
		    }
			
		} else {
			
			MGHttpUtils httpUtils = new MGHttpUtils();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", phoneNumber);
			params.put("mobilecode", verationCode);
			// isBind is sent as the string "true", not as a boolean.
			params.put("isBind", "true");
			String url = "https://api.example/s/account/tvMobileLogin";
			
			showLoadingDialog();
			showLoadingDialog();
			httpUtils.sendJsonObjectRequest(MGVistorBindAccountActivity.this, url,
					params, new IJsonObjectResponce() {

						@Override
						public void onSuccess(JsonObject dataInfo) {
							closeLoadingDialog();

							// A successful reply must carry a ticket string, while userinfo may be
							// absent; without userinfo, mPrefs is only marked unsuccessful and
							// nothing else is stored.
							String ticket = dataInfo.get("ticket").getAsString();
							JsonElement userinfoJson = dataInfo.get("userinfo");
							if (userinfoJson != null) {
								// Gson maps userinfo onto UserInfo, and the ticket is set on the
								// object before setUserInfo stores it, so the saved user carries
								// the ticket.
								UserInfo userInfo = new Gson().fromJson(userinfoJson,
										UserInfo.class);
								mPrefs.setThirdId(userInfo.getThirdId());
								userInfo.setTicket(ticket);
								mPrefs.setTiket(ticket);
								userInfo.setTicket(ticket);
								mPrefs.setUserInfo(userInfo);
								mPrefs.setUserNumber(userInfo.getUuid());
								mPrefs.setUserInfoSucess(true);
								mPrefs.setLocalAccount(userInfo.getLoginaccount());
								HunanTVSDK.popAllDialog();
								ToastUtils.showToast(getApplicationContext(), "成功绑定账号");
						
							} else {
								mPrefs.setUserInfoSucess(false);
								ToastUtils.showToast(getApplicationContext(), "获取用户信息失败");
							}
						}

						@Override
						public void onFailed(String msg) {
							closeLoadingDialog();
							if (msg != null) {
								ToastUtils.showToast(getApplicationContext(), msg);
							}else{
								ToastUtils.showToast(getApplicationContext(), "绑定失败");
							}
							// A failed bind marks the stored login as unsuccessful.
							if (mPrefs != null) {
								mPrefs.setUserInfoSucess(false);
							}
							
						}
					});
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the countdown from updating views after the activity is
		// destroyed.
		mHandle.removeCallbacksAndMessages(null);
	}
}
