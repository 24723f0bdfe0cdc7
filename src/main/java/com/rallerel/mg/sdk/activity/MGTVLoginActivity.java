/*
 * Shows a dialog-style login screen where the user logs in with a phone number and SMS
 * verification code, logs in as a visitor, or opens another login screen. Two text watchers and
 * the checkbox listener keep three flags current, and checkIsLogin enables the login button only
 * when all three allow it. A successful code request starts a 60-second countdown, driven by
 * mHandle, that keeps the code button disabled until it ends. Phone and visitor login both call
 * the account service, store the returned ticket and user data in mPrefs, and report through
 * HunanTVSDK.mLoginCallBack. Visitor login makes a second lookup that decides whether the visitor
 * continues or is sent to VisitorChooseActivity.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.account.ui.VisitorChooseActivity;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.utils.MGActivityManager;
import com.rallerel.mg.sdk.utils.MGUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * mPrefs, showLoadingDialog, closeLoadingDialog and goActivity come from BaseDialogActivity. The
 * activity passes itself as the click listener for every button, so onClick dispatches all clicks.
 */
public class MGTVLoginActivity extends BaseDialogActivity
{

	private EditText mEditText_phoneNumber;
	private EditText mEditText_verification;
	private TextView mTextView_getVerification;
	private CheckBox mCheckBox;
	private ImageView mImageView_login;
	private ImageView mImageView_visitor;
	private TextView mTextView_others;
	
	/**
	 * These three flags start as empty, empty and checked. checkIsLogin needs both fields filled
	 * and the box checked before it enables the login button.
	 */
	private boolean isNullForPhoneNumber = true;
	private boolean isNullForVerification = true;
	private boolean isChecked = true;
	/**
	 * Remaining seconds of the code countdown. setVerificationBtnDisEnable resets it to 60, and
	 * each handler tick lowers it by one.
	 */
	private int count = 60;
	
	/**
	 * Each message 0 shows count, then lowers it. From 60 the label shows 60 down to 1. Right
	 * after showing 1, count reaches 0 and the button is re-enabled at once, with no further
	 * delay, so the first tick is immediate and the button returns after about 59 seconds.
	 */
	private Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0)
			{
				mTextView_getVerification.setText(count + "s重新获取");
				count --;
				if(count == 0)
				{
					setVerificationBtnEnable();
				}else
				{
					sendEmptyMessageDelayed(0, 1000);
				}
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are found by resource name through CusRes. initView must follow
		// setContentView because findViewById needs the inflated layout.
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_login"));
		initView();
		intViewEvent();
	}
	
	private void initView()
	{
		mEditText_phoneNumber = (EditText)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_phonenumber"));
		mEditText_verification = (EditText)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_input_verification_code"));
		mTextView_getVerification = (TextView)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_btn_verification_code"));
		mCheckBox = (CheckBox)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_checkbox"));
		mImageView_login = (ImageView)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_btn"));
		mImageView_visitor = (ImageView)findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_visitor_btn"));
		mTextView_others = (TextView)findViewById(CusRes.getIns().getResViewID("rallerel_sdk_login_mg_others_btn"));
		// The user protocol view keeps no field. Its listener is set here, and onClick matches it
		// by id.
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_login_mg_user_protocol_btn")).setOnClickListener(this);
	}
	
	private void intViewEvent()
	{
		mEditText_phoneNumber.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The text is read from the field, not from s. Trimming makes whitespace-only
				// input count as empty.
				String phoneNumber = mEditText_phoneNumber.getText().toString().trim();
				if(!TextUtils.isEmpty(phoneNumber))
				{
					isNullForPhoneNumber = false;
				}else
				{
					isNullForPhoneNumber = true;
				}
				
				checkIsLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
			
		});
		
		mEditText_verification.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String verification = mEditText_verification.getText().toString().trim();
				if(!TextUtils.isEmpty(verification))
				{
					isNullForVerification = false;
				}else
				{
					isNullForVerification = true;
				}
				checkIsLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
			
		});
		
		mTextView_getVerification.setOnClickListener(this);
		
		// The box is set before its listener is attached, so this call does not trigger
		// checkIsLogin.
		mCheckBox.setChecked(isChecked);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The field is qualified with the outer instance because the callback parameter of
				// the same name shadows it.
				MGTVLoginActivity.this.isChecked = isChecked;
				checkIsLogin();
			}
		});
		// Starts disabled to match the empty fields. The button image stays as the layout defines
		// it until the first checkIsLogin call.
		mImageView_login.setEnabled(false);

		mImageView_login.setOnClickListener(this);
		mImageView_visitor.setOnClickListener(this);
		mTextView_others.setOnClickListener(this);
	}
	
	/**
	 * 判断是否可以登陆
	 */
	private void checkIsLogin()
	{
		Drawable dr = null;
		// For example, with a phone number typed but no code, isNullForVerification is still true,
		// so the unpressed image is shown and the button stays disabled.
		if(!isNullForPhoneNumber && !isNullForVerification && isChecked)
		{
			dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_mg_login_btn_press");
			mImageView_login.setImageDrawable(dr);
			mImageView_login.setEnabled(true);
		}else
		{
			dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_mg_login_btn_unpress");
			mImageView_login.setImageDrawable(dr);
			mImageView_login.setEnabled(false);
		}
	}
	
	private void setVerificationBtnEnable()
	{
		mTextView_getVerification.setEnabled(true);
		mTextView_getVerification.setText("获取验证码");
		// The colours are opaque ARGB values. Orange marks the button as enabled, and the grey in
		// setVerificationBtnDisEnable marks it as disabled.
		mTextView_getVerification.setTextColor(0xffF06000);
	}
	
	private void setVerificationBtnDisEnable()
	{
		mTextView_getVerification.setEnabled(false);
		mTextView_getVerification.setTextColor(0xffC7C7C7);
		// Resetting here lets each new countdown start from 60. A delay of 0 posts the first tick
		// for the next pass of the main looper.
		count = 60;
		mHandle.sendEmptyMessageDelayed(0, 0);
	}
	
	private void getVerificationCode()
	{
		String phoneNumber = mEditText_phoneNumber.getText().toString().trim();
		// Only emptiness is checked here. The number's format is left to the server.
		if(TextUtils.isEmpty(phoneNumber))
		{
			Toast.makeText(MGTVLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else
		{
			MGHttpUtils httpUtils = new MGHttpUtils();
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("mobile", phoneNumber);
			
			String url = "https://account.example/s/account/tvGetmobilecode";
			// Both callbacks close this dialog.
			showLoadingDialog();
			
			httpUtils.sendJsonObjectRequest(this, url, params, new IJsonObjectResponce()
			{
				
				@Override
				public void onSuccess(JsonObject dataInfo)
				{
					closeLoadingDialog();
					// The countdown starts only after the server succeeds. On failure the button
					// stays enabled, so the user can ask again.
					setVerificationBtnDisEnable();
				}
				
				@Override
				public void onFailed(String msg)
				{
					closeLoadingDialog();
					// The server's message is shown when it is non-empty. Otherwise a fixed
					// fallback text is used.
					if(!TextUtils.isEmpty(msg))
					{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}else
					{
						Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	private void login()
	{
		// login is reached only through the enabled button, which guarantees both trimmed fields
		// were non-empty and the box was checked.
		String phoneNumber = mEditText_phoneNumber.getText().toString().trim();
		String verification = mEditText_verification.getText().toString().trim();
		MGHttpUtils httpUtils = new MGHttpUtils();
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("username", phoneNumber);
		params.put("mobilecode", verification);
		// isBind is sent as the string "false", not as a boolean.
		params.put("isBind", "false");
		
		String url = "https://account.example/s/account/tvMobileLogin";
		showLoadingDialog();
		
		httpUtils.sendJsonObjectRequest(this, url, params, new IJsonObjectResponce()
		{
			
			@Override
			public void onSuccess(JsonObject dataInfo)
			{
				closeLoadingDialog();
				// The ticket is read before userinfo is checked.
				String ticket = dataInfo.get("ticket").getAsString();
				JsonElement userinfoJson = dataInfo.get("userinfo");
				if(userinfoJson != null)
				{
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(userinfoJson, UserInfo.class);
					// Everything is stored in mPrefs before finishAllActivity and loginSuccess
					// run, so the SDK caller sees the saved state when it is notified.
					mPrefs.setThirdId(userInfo.getThirdId());
					userInfo.setTicket(ticket);
					mPrefs.setTiket(ticket);
					userInfo.setTicket(ticket);
					mPrefs.setUserInfo(userInfo);
					mPrefs.setUserNumber(userInfo.getUuid());
					mPrefs.setUserInfoSucess(true);
					mPrefs.setLocalAccount(userInfo.getLoginaccount());
					MGActivityManager.getInstance().finishAllActivity();
					//SDK使用者回调接口
					if(HunanTVSDK.mLoginCallBack != null)
					{
						HunanTVSDK.mLoginCallBack.loginSuccess(userInfo);
					}
				}else
				{
					// Without userinfo the login screen stays open, and only the failure callback
					// is made.
					mPrefs.setUserInfoSucess(false);
					//SDK使用者回调接口
					if(HunanTVSDK.mLoginCallBack != null)
					{
						HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
					}
				}
			}
			
			@Override
			public void onFailed(String msg)
			{
				closeLoadingDialog();
				// Only null falls back to the default text here. An empty message is shown as it
				// is.
				if(msg != null)
				{
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				// mPrefs is checked for null here, unlike in the other callbacks.
				if(mPrefs != null)
					mPrefs.setUserInfoSucess(false);
				//SDK使用者回调接口
				if(HunanTVSDK.mLoginCallBack != null)
				{
					HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
				}
			}
		});
	}
	
	private void visitorLogin()
	{
		// If the device id is empty the method does nothing, and no message is shown.
		String deviceId = DeviceUtils.getDeviceId(this);
		if (!TextUtils.isEmpty(deviceId))
		{
			if(false == AndroidTools.isNetworkConnected(getApplicationContext()))
			{
				Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			}else
			{
				// Visitor login and checkBind send to the same account URL from RequestUrlBuild.
				// They differ in the operation name passed to NetWorkManager.
				final String operation = "visitorLogin";
		        String url = RequestUrlBuild.getUrl_account();
		        // TreeMap keeps the parameter keys in sorted order.
		        Map<String, Object> params = new TreeMap<String, Object>();
		
		        // The visitor id may come from an earlier visitor login. On success it is replaced
		        // by the returned uuid.
		        params.put("visitorId", mPrefs.getVistorId());
		        
		        showLoadingDialog();

		        new NetWorkManager(this, operation, url, params, new DataResponceListener()
		        {

					@Override
					public void onSuccess(JsonObject dataInfo)
					{
						closeLoadingDialog();
						String ticket = dataInfo.get("ticket").getAsString();
						// The ticket is stored before userinfo is checked, so it stays saved even
						// when userinfo is missing.
						mPrefs.setTiket(ticket);
						JsonElement userinfoJson = dataInfo.get("userinfo");
						if(userinfoJson != null)
						{
							Gson gson = new Gson();
							UserInfo userInfo = gson.fromJson(userinfoJson, UserInfo.class);
							mPrefs.setVistorId(userInfo.getUuid());
							// The second request, findVisitor, decides what happens next. No user
							// info is stored yet at this point.
							checkBind(ticket,userInfo);
						}else
						{
							mPrefs.setUserInfoSucess(false);
							//SDK使用者回调接口
							if(HunanTVSDK.mLoginCallBack != null)
							{
								HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
							}
						}
					}

					/**
				     * 是否绑定
				     * @param ticket 每次登出后都无效的标识
				     * @param userInfo 要转换的用户对象
				     */
			        private void checkBind(final String ticket,UserInfo userInfo)
			        {
			            // The lookup uses the visitor id that onSuccess just saved from the
			            // returned uuid.
			            String operation = "findVisitor";
			            String url = RequestUrlBuild.getUrl_account();

			            Map<String, Object> params = new TreeMap<String, Object>();

			            params.put("visitorId", mPrefs.getVistorId());
			            showLoadingDialog();
			            // The copy is final so that the anonymous listener below can use it.
			            final UserInfo user = userInfo;

			            new NetWorkManager(getApplicationContext(), operation, url, params, new DataResponceListener() {

			                @Override
			                public void onSuccess(JsonObject dataInfo) {
			                	closeLoadingDialog();
			                    System.out.println("========================datainfo:" + dataInfo.toString());
			                    String uuid = "";
			                    // Missing fields default to "", so the four branches below cover
			                    // every combination of the two values.
			                    if (dataInfo.get("uuid") != null) {
			                        uuid = dataInfo.get("uuid").getAsString();
			                    }

			                    String qqUuid = "";
			                    if (dataInfo.get("qqUuid") != null) {
			                        qqUuid = dataInfo.get("qqUuid").getAsString();
			                    }

			                    // The cases are: neither id set means the user continues as a
			                    // visitor; only uuid means choose with login "tv"; only qqUuid
			                    // means close the dialogs and choose with "qq"; both set means
			                    // choose with no login extra.
			                    if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(qqUuid)) {//未转换
			                    	mPrefs.setUserNumber(user.getUuid());
			                        mPrefs.setVistorId(user.getUuid());
			                        user.setTicket(ticket);
			                        mPrefs.setUserInfo(user);
			                        mPrefs.setUserInfoSucess(true);
			        				mPrefs.setLocalAccount(user.getLoginaccount());
			                        // The stored time is the yyyy-MM-dd date of the last visitor
			                        // login. The hint toast is shown on the first visitor login or
			                        // on a new day. If the stored date equals today's formatted
			                        // date, DialogActivity opens instead. Either way, today's date
			                        // is saved.
			                        String time = mPrefs.getTime();
			                        if (TextUtils.isEmpty(time)) {
			                        	MGUtils.showToast(getApplicationContext(), "正在使用游客账号登录，可在用户中心完善账号信息。");
			                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			                            String date = sDateFormat.format(new Date());
			                            mPrefs.setTime(date);
			                        } else {
			                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			                            String date = sDateFormat.format(new Date());
			                            mPrefs.setTime(date);
			                            if (!time.equals(date)) {
			                            	MGUtils.showToast(getApplicationContext(), "正在使用游客账号登录，可在用户中心完善账号信息。");
			                            } else {
			                            	goActivity(DialogActivity.class);
			                            }
			                        }
			                        // The screen finishes before loginSuccess. This branch is the
			                        // only visitor path that saves user info and reports success.
			                        finish();
			                	    //SDK使用者回调接口
 				            	    if(HunanTVSDK.mLoginCallBack != null && user != null)
 				            	    {
 				            		    HunanTVSDK.mLoginCallBack.loginSuccess(user);
 				            	    }
			                    } else if (!TextUtils.isEmpty(uuid) && TextUtils.isEmpty(qqUuid)) {
			                        // On the choose paths the ticket and visitor id are already
			                        // stored, but no user info is saved and no callback is made.
			                        finish();
			                        Intent intent  = new Intent(getApplicationContext(), VisitorChooseActivity.class);
			                        intent.putExtra("login", "tv");
			                        goActivity(intent);
			                    } else if (TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(qqUuid)) {
			                    	// popAllDialog runs only on the two branches where qqUuid is
			                    	// set.
			                    	HunanTVSDK.popAllDialog();

			                        finish();
			                        Intent intent  = new Intent(getApplicationContext(), VisitorChooseActivity.class);
			                        intent.putExtra("login", "qq");
			                        goActivity(intent);
			                    } else if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(qqUuid)) {
			                    	HunanTVSDK.popAllDialog();
			                        finish();
			                        Intent intent  = new Intent(getApplicationContext(), VisitorChooseActivity.class);
			                        goActivity(intent);
			                    }
			                }

			                // A failed lookup closes the loading dialog and reports the login as
			                // failed. The ticket and visitor id saved in visitorLogin stay stored.
			                @Override
			                public void onFailed(String throwable) {
			                	closeLoadingDialog();
			                    System.out.println("========================throwable:" + throwable);
			                    if (HunanTVSDK.mLoginCallBack != null) {
			                        HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
			                    }
			                }
			            });
			        }
					@Override
					public void onFailed(String throwable)
					{
						closeLoadingDialog();
						// A failed first request clears the user-info flag. A failed findVisitor
						// lookup does not clear it.
						mPrefs.setUserInfoSucess(false);
						//SDK使用者回调接口
						if(HunanTVSDK.mLoginCallBack != null)
						{
							HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
						}
					}
		            
		        });
			}

		}
	}
	
	private void othersLogin()
	{
		// The third-party login screen opens on top of this one, which is not finished.
		startActivity(new Intent(this,MGTVThirdLoginActivity.class));
	}

	@Override
	public void onClick(View v)
	{
		// The ids are resolved at runtime through CusRes, so they are matched with an if/else
		// chain rather than a switch on constants.
		if(v.getId()==CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_btn_verification_code"))
		{
			// 获取验证码
			getVerificationCode();
		}else if(v.getId()==CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_btn"))
		{
			// 登录
			login();
		}else if(v.getId()==CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_visitor_btn"))
		{
			// 游客登录
			visitorLogin();
		}else if(v.getId()==CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_others_btn"))
		{
			// 其他登录
			othersLogin();
		}
		else if(v.getId()==CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_login_mg_user_protocol_btn"))
		{
			// 用户协议
			startActivity(new Intent(this,MGTVUserProtocolActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops any pending countdown ticks, so the handler does not update the views after
		// the activity is destroyed.
		mHandle.removeCallbacksAndMessages(null);
	}
}
