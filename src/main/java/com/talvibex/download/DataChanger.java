/*
 * Singleton Observable that broadcasts a changed GHDownloadInfo to every registered observer.
 */
package com.talvibex.download;

import java.util.Observable;

/**
 * 下载信息变化的通知者, DataWatcher 观察它
 */
public class DataChanger extends Observable {
	private static DataChanger instance;

	public static synchronized DataChanger getInstance() {
		if (instance == null) {
			instance = new DataChanger();
		}
		return instance;
	}

	public void postStatus(GHDownloadInfo info) {
		// setChanged must come first; otherwise notifyObservers does nothing. Observers run on the
		// caller's thread.
		setChanged();
		notifyObservers(info);
	}
}
