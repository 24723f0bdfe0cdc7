/*
 * Description of a recommended game for download: identifiers, display info, package details and
 * install-package size. String fields start as "" instead of null, and batchId is the only field
 * with a setter.
 */
package com.talvibex.download;

/**
 * 推荐的游戏; size 为安装包字节数
 */
public class GHGameInfo {
	private String id = "";
	private String name = "";
	private String icon = "";
	/**
	 * Used as the download record key and hashed for the APK file name.
	 */
	private String appUrl = "";
	private String packageName = "";
	private String batchId = "";
	private String gameSize = "";
	private String fakeDownload = "";
	private String versionCode = "";
	/**
	 * Compared with the local APK's length to decide whether the package is complete; the default
	 * is 0.
	 */
	private long size;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getGameSize() {
		return gameSize;
	}

	public String getFakeDownload() {
		return fakeDownload;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public long getSize() {
		return size;
	}
}
