package com.talvibex.download;

public class GHRecomGameInfo {
	private String activityId = "";
	private GHGameInfo game = null;
	private GHSDKActivityInfo sdkActivity = null;

	/**
	 * 获取
	 *
	 * @return activityId
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * 设置
	 *
	 * @param activityId
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 获取
	 *
	 * @return game
	 */
	public GHGameInfo getGame() {
		return game;
	}

	/**
	 * 设置
	 *
	 * @param game
	 */
	public void setGame(GHGameInfo game) {
		this.game = game;
	}

	/**
	 * 获取
	 *
	 * @return sdkActivity
	 */
	public GHSDKActivityInfo getSdkActivity() {
		return sdkActivity;
	}

	/**
	 * 设置
	 *
	 * @param sdkActivity
	 */
	public void setSdkActivity(GHSDKActivityInfo sdkActivity) {
		this.sdkActivity = sdkActivity;
	}
}
