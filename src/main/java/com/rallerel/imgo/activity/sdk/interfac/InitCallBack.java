package com.rallerel.imgo.activity.sdk.interfac;

/**
 * initFaile keeps this spelling; implementers must override that exact name.
 */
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
