/*
 * Holds three strings for an activity record: title, button title and batch id. Each defaults to
 * an empty string, never null, and none has a setter in this class.
 */
package com.talvibex.download;

/**
 * 推荐游戏所属的活动
 */
public class GHSDKActivityInfo {
	private String title = "";
	private String btnTitle = "";
	private String batchId = "";

	public String getTitle() {
		return title;
	}

	public String getBtnTitle() {
		return btnTitle;
	}

	public String getBatchId() {
		return batchId;
	}
}
