/*
 * Lazily creates one shared GHDownloadManager for the whole process.
 */
package com.talvibex.download;

import android.content.Context;

/**
 * 提供下载管理器
 */
public class GHDownloadService {
	private static GHDownloadManager downloadManager;

	public static synchronized GHDownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			// The application context is used so the manager, which lives as long as the process,
			// never holds on to an Activity.
			downloadManager = new GHDownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
