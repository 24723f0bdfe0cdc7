package com.rallerel.imgo.activity.sdk.interfac;

public interface InitCallBack {

	/**
	 * the callback method of initialize the sdk successfully
	 */
	public void initSuccess();
	
	/**
	 * the callback method of the failing of initializing the sdk
	 * 
	 * @param errCode
	 */
	public void initFaile(int errCode);
}
