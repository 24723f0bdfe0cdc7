package com.rallerel.imgo.activity.sdk.interfac;

import com.rallerel.imgo.activity.sdk.ReportInfo;

public interface ReportInterface {

	/**
	 * @param info
	 */
	public void reportBackGround(ReportInfo info);
	
	/**
	 * 道具点数 
	 * @param info
	 */
	public void reportTools(ReportInfo info);
	
	/**
	 * 点数充值
	 * @param info
	 */
	public void reportCoins(ReportInfo info);
}
