/*
 * Shows an auto-login screen that revalidates the stored ticket with the account service, then
 * either counts down and reports success or sends the user back to log in. onCreate inflates the
 * layout, labels the account and starts the request at once. On success the new ticket and user
 * details are saved, and a timer posts message 1 to the handler. The handler ticks the switch
 * button down once per second, then finishes and calls the SDK success callback. Pressing switch
 * cancels the pending countdown and the request, then opens the login chooser.
 */
package com.rallerel.mg.sdk.activity;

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
import com.rallerel.imgo.activity.account.ui.LoginChooseActivity;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MGAutoLogin extends BaseActivity {
	/**
	 * Set in onCreate before any CusRes.getIns() lookup made by this class.
	 */
	private CusRes cusRes;
	private TextView mAccountTv = null;
	private Button mSwitchBtn = null;
	private NetWorkManager manager = null;
	/**
	 * Set only when switch is pressed while a request exists; onFailed checks it so that a
	 * cancelled request does not also report failure and open the chooser.
	 */
	private boolean isSwitch = false;
	/**
	 * Filled on a successful response and handed to loginSuccess when the countdown ends; stays
	 * null if the countdown never started.
	 */
	UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cusRes = CusRes.getInstance(this.getApplicationContext());
		setContentView(CusRes.getIns().getResLayoutId("rallerel_sdk_mg_auto_login"));
		initView();
		tvGetUser();
	}

	private void initView() {
		mAccountTv = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_auto_login_account_tv"));
		mSwitchBtn = (Button) findViewById(CusRes.getIns()
				.getResViewID("rallerel_auto_login_switch_btn"));
		mSwitchBtn.setOnClickListener(this);
		// This local shadows the field. Because getUserInfo never returns null, a label is always
		// set, and a ticket starting with "mghy_" gets the visitor wording instead of the
		// nickname.
		UserInfo userInfo = mPrefs.getUserInfo();    
    	if (userInfo != null) {
    		if (mPrefs.getTiket().startsWith("mghy_")) {
    			mAccountTv.setText("以游客身份登录");
    		}else {
    			mAccountTv.setText("以" + userInfo.getNickname() + "身份登录");
			}
		}	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click drops a queued countdown tick, so a pending success callback is not delivered
		// after the user leaves this screen.
		handler.removeMessages(1);
		if (v.getId() == CusRes.getIns()
				.getResViewID("rallerel_auto_login_switch_btn")) {
			// manager stays null when the device was offline, so there is nothing to cancel and
			// isSwitch stays false.
			if (manager != null) {
				manager.cancelRequest();
				isSwitch = true;
			}
			goActivity(LoginChooseActivity.class);
			finish();
		}
	}
	private void tvGetUser() {
		// When offline only a toast is shown; no request or countdown starts, and the switch
		// button is the only way forward.
		if (!AndroidTools.isNetworkConnected(this.getApplicationContext())) {
			Toast.makeText(this.getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			String operation = "tvGetUser";
			String url = RequestUrlBuild.getUrl_account();
	    	HashMap<String, Object> params = new HashMap<String, Object>();
			if (mPrefs.getUserInfo() == null) {
				showToast("本地账号数据为空");
				goActivity(MGLoginActivity.class);
				finish();
				return;
			}
	    	params.put("ticket", mPrefs.getTiket());
	        manager = new NetWorkManager(this, operation, url, params,
	                new DataResponceListener() {

	                    @Override
	                    public void onSuccess(JsonObject dataInfo) {
	                    	String ticket = dataInfo.get("ticket").getAsString();
	                        mPrefs.setTiket(ticket);      
	                        JsonElement userinfoJson = dataInfo.get("userinfo");
	                        System.out.println("==============userInfo:" + userinfoJson);
	                        if (userinfoJson != null) {
	                        	userInfo = new Gson().fromJson(userinfoJson, UserInfo.class);	
	                        	// The ticket is copied into the user object before saving, so the
	                        	// stored user info and the ticket key hold the same value.
	                        	userInfo.setTicket(ticket);
	                            mPrefs.setUserInfo(userInfo);
	                            mPrefs.setUserNumber(userInfo.getUuid()); 
	                            mPrefs.setUserInfoSucess(true);
	                            mPrefs.setLocalAccount(userInfo.getLoginaccount());
	                            
	        					// The timer runs once on its own thread and posts to the handler,
	        					// so the countdown and callbacks happen on the thread that created
	        					// the handler; the timer then cancels itself.
	        					final Timer timer = new Timer();
	        					timer.schedule(new TimerTask() {

	        						@Override
	        						public void run() {

	        							Message message = Message.obtain();
	        							message.what = 1;
	        							handler.sendMessage(message);
	        							timer.cancel();
	        						}
	        					}, 0);             
	                        }else {
	                        	if (HunanTVSDK.mLoginCallBack != null) {
	                        		HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
	                        	}
	                        	showToast("获取用户信息失败");
	            				mPrefs.setUserInfoSucess(false);
	            				// Clears the stored login state before returning to the chooser,
	            				// so the next launch does not retry the same ticket.
	            				mPrefs.setExitSys();
	            				goActivity(LoginChooseActivity.class);
	            				finish();
	            				return;
							}
	                    }

	                    @Override
	                    public void onFailed(String msg) {
	                        // Only the success flag is reset here; the stored ticket and user info
	                        // are kept, unlike the missing-userinfo branch.
	                        mPrefs.setUserInfoSucess(false);
	                        if (!isSwitch) {
	                			if(HunanTVSDK.mLoginCallBack != null){    				
	                    			HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
	                    		}
	                        	showToast("获取用户信息失败");
		            			goActivity(LoginChooseActivity.class);
		            			finish();
							}
	                    }
	                });
	        }
	    }
	 

	// Counts down on the switch button, then closes and reports the login success
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				// With count starting at 3, the button shows (3), (2) and (1) about one second
				// apart. On the fourth tick count is 0, so the screen closes and loginSuccess
				// runs, roughly three seconds after the response.
				if (count > 0) {
					mSwitchBtn.setText("切换账号" + "(" + count + ")");
					count--;
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					// finish is skipped when the activity is already finishing, but the success
					// callback below still runs.
					if (MGAutoLogin.this != null && !MGAutoLogin.this.isFinishing()) {
						MGAutoLogin.this.finish();
					}

					if (HunanTVSDK.mLoginCallBack != null) {
						HunanTVSDK.mLoginCallBack.loginSuccess(userInfo);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Seconds left on the countdown. Only the handler decrements it and nothing resets it, so the
	 * countdown runs once per activity instance.
	 */
	int count = 3;
}
