package com.rallerel.imgo.activity.sdk.interfac;

import android.content.Context;

import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;

/**
 * Contract the host app calls into. Results of init, login, logout and pay come back through the
 * passed callbacks. The lifecycle methods are meant to be forwarded from the host Activity's
 * matching callbacks; onDestory keeps that spelling, so implementations must use the same name.
 */
public interface IBaseSDK {

	/**
	 * initialize the imgo sdk
	 * @param context
	 * @param appId : appId
	 * @param mInitCallBack : callback method
	 */
	public void init(Context context, String appId, InitCallBack mInitCallBack);
	
	/**
	 * initialize the imgo sdk
	 * @param context
	 * @param appId : appId
	 */
	public void init(Context context, String appId);
	
	/**
	 * login the imgo sdk
	 * @param context
	 * @param mLoginCallBack : callback method
	 */
	public void login(Context context, LoginCallBack mLoginCallBack);
	
	/**
	 * switch user account
	 * @param context
	 */
	public void switchAccount(Context context);
	
	/**
	 * logout current account 
	 * @param context
	 * @param mLogoutCallBack : callback method
	 */
	public void logout(Context context, LogoutCallBack mLogoutCallBack);
	
	/**
	 * pay for mangguo with sdk
	 * @param context
	 * @param paymentInfo : paymentInfo
	 * @param mPayCallBack : callback method
	 */
	public void pay(Context context, PaymentInfo paymentInfo, PayCallBack mPayCallBack);
	
	/**
	 * pay for mangguo alone with sdk.
	 * @param context
	 * @param paymentInfo : paymentInfo
	 * @param mPayCallBack : callback method
	 */
	public void payForAlone(Context context, PaymentInfo paymentInfo, PayCallBack mPayCallBack);
	
	/**
	 * called when the activity the sdk used invoke the onPause method
	 * @param context
	 */
	public void onPause(Context context);
	
	/**
	 * called when the activity the sdk used invoke the onStop method
	 * @param context
	 */
	public void onStop(Context context);
	
	/**
	 * called when the activity the sdk used invoke the onDestory method
	 * @param context
	 */
	public void onDestory(Context context);
	
	/**
	 * called when the activity the sdk used invoke the onResume method
	 * @param context
	 */
	public void onResume(Context context);
	
	/**
	 * called when the activity the sdk used invoke the onRestart method
	 * @param context
	 */
	public void onRestart(Context context);
	
}
