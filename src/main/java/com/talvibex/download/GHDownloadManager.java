/*
 * Keeps game package downloads in an in-memory map keyed by app URL, mirrored as JSON in
 * SharedPreferences so that records survive a restart. start launches the HTTP download and
 * persists the state; ManagerCallBack then saves each state change before passing the event to the
 * caller's callback. Helpers check or delete the local APK, whose name is the MD5 of the app URL,
 * by comparing its length with the expected size.
 */
package com.talvibex.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏安装包的下载: 下载记录按游戏地址保存, 应用重启后仍可找到并继续
 */
public class GHDownloadManager {
	private static final String STORE = "talvibex_downloads";
	private final SharedPreferences store;
	/**
	 * Keys are the plain app URL, without the param suffix appended to downloadUrl.
	 */
	private final Map<String, GHDownloadInfo> downloads = new HashMap<String, GHDownloadInfo>();
	private final HttpUtils httpUtils = new HttpUtils();
	private final Gson gson = new Gson();

	GHDownloadManager(Context context) {
		store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		// Every entry in the store is assumed to be a JSON string; the cast fails otherwise.
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			GHDownloadInfo info = gson.fromJson((String) entry.getValue(), GHDownloadInfo.class);
			// Tasks that were running when the process ended have no live handler after reload, so
			// they are marked CANCELLED; the user can then resume them.
			if (info.state == HttpHandler.State.LOADING || info.state == HttpHandler.State.STARTED
					|| info.state == HttpHandler.State.WAITING) {
				info.state = HttpHandler.State.CANCELLED;
			}
			downloads.put(entry.getKey(), info);
		}
	}

	private void save(String appUrl, GHDownloadInfo info) throws DbException {
		// commit writes synchronously and reports failure, which is turned into DbException.
		if (!store.edit().putString(appUrl, gson.toJson(info)).commit()) {
			throw new DbException("can not store " + appUrl, null);
		}
	}

	/**
	 * Linear search by object identity; an info that is not in the map yields null.
	 */
	private String keyOf(GHDownloadInfo info) {
		for (Map.Entry<String, GHDownloadInfo> entry : downloads.entrySet()) {
			if (entry.getValue() == info) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static File apkOf(GHGameInfo game) {
		// The file name is the MD5 of the app URL, so each game has one fixed APK path under
		// APKPATH.
		return new File(GHStaticClass.APKPATH + GHMd5Utils.md5(game.getAppUrl()) + ".apk");
	}

	public boolean checkDownloadInfoFromDB(GHGameInfo game) {
		return downloads.containsKey(game.getAppUrl());
	}

	public GHDownloadInfo getDownLoadInfo(GHGameInfo game) {
		return downloads.get(game.getAppUrl());
	}

	/**
	 * 本地是否已有完整的安装包
	 */
	public boolean checkNativeifExist(GHGameInfo game) {
		File apk = apkOf(game);
		// Complete only when the file length equals the expected size exactly; a partial or
		// oversized file counts as absent.
		return apk.isFile() && apk.length() == game.getSize();
	}

	/**
	 * 删除本地不完整的安装包和它的下载记录
	 */
	public void checkAndDelNativeApk(GHGameInfo game) {
		File apk = apkOf(game);
		// A file whose length matches exactly is kept; any other length deletes both the file and
		// the saved record.
		if (apk.exists() && apk.length() != game.getSize()) {
			apk.delete();
			downloads.remove(game.getAppUrl());
			store.edit().remove(game.getAppUrl()).commit();
		}
	}

	public GHDownloadInfo addNewDownloadForGame(String url, String param, String fileName, String dir,
			boolean autoResume, boolean autoRename, String name, String gameSize, String fakeDownload,
			String packageName, String icon, String versionCode, RequestCallBack<File> callBack) throws DbException {
		GHDownloadInfo info = new GHDownloadInfo();
		// The URL used for the download includes param, but the record is stored under url alone
		// so that lookups by getAppUrl find it.
		info.downloadUrl = url + param;
		info.fileSavePath = dir + fileName;
		info.name = name;
		info.packageName = packageName;
		// Replaces any earlier record stored under the same url.
		downloads.put(url, info);
		start(url, info, autoResume, callBack);
		return info;
	}

	public void stopDownload(GHDownloadInfo info) throws DbException {
		if (info.handler != null) {
			// Records reloaded from the store have no handler, so only the state is changed for
			// them.
			info.handler.cancel();
		}
		info.state = HttpHandler.State.CANCELLED;
		save(keyOf(info), info);
	}

	public void resumeDownload(GHDownloadInfo info, RequestCallBack<File> callBack) throws DbException {
		// autoResume is always true here, so an existing partial file is continued rather than
		// restarted.
		start(keyOf(info), info, true, callBack);
	}

	private void start(String appUrl, GHDownloadInfo info, boolean autoResume, RequestCallBack<File> callBack)
			throws DbException {
		ManagerCallBack managerCallBack = new ManagerCallBack(appUrl, info);
		managerCallBack.setBaseCallBack(callBack);
		// The state is set and saved before any callback arrives, so the stored record shows
		// STARTED at once.
		info.state = HttpHandler.State.STARTED;
		// autoRename is false, so the file is written exactly to fileSavePath.
		info.handler = httpUtils.download(info.downloadUrl, info.fileSavePath, autoResume, false, managerCallBack);
		save(appUrl, info);
	}

	/**
	 * 更新下载记录, 再把事件和 userTag 交给使用者的回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final String appUrl;
		private final GHDownloadInfo info;
		private RequestCallBack<File> baseCallBack;

		ManagerCallBack(String appUrl, GHDownloadInfo info) {
			this.appUrl = appUrl;
			this.info = info;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/**
		 * Each event is committed to the store; a save failure is only logged, so the caller's
		 * callback still runs.
		 */
		private void update(HttpHandler.State state) {
			info.state = state;
			try {
				save(appUrl, info);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (baseCallBack != null) {
				// Passes this callback's userTag to the caller's callback before the event is
				// forwarded to it.
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public void onStart() {
			update(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Total and current byte counts are stored before the save, so the persisted progress
			// matches this event.
			info.fileLength = total;
			info.progress = current;
			update(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			update(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			update(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
