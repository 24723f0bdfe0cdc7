/*
 * Adapts java.util.Observer so subclasses get only GHDownloadInfo payloads through notifyUpdate;
 * any other update argument is ignored.
 */
package com.talvibex.download;

import java.util.Observable;
import java.util.Observer;

/**
 * 下载信息更新的观察者
 */
public abstract class DataWatcher implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof GHDownloadInfo) {
			GHDownloadInfo item = (GHDownloadInfo) data;
			notifyUpdate(item);
		}
	}

	/**
	 * 数据更新通知
	 * 
	 * @param item
	 */
	abstract public void notifyUpdate(GHDownloadInfo item);

}
