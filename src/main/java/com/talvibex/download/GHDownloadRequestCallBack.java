/*
 * An xUtils download callback that passes events on to a GHDownloadCallBack and posts the
 * GHDownloadInfo to DataChanger on every progress tick. It also drives a ProgressPieView held
 * through a WeakReference in userTag. On success it reads the GHGameInfo stored as that view's
 * tag. If the file size matches, it opens the package installer for the MD5-named APK under
 * GHStaticClass.APKPATH. It then reports the download to the activity endpoint with user info from
 * MySharedPreferences. userTag must be a WeakReference, or the casts in onLoading and onSuccess
 * throw.
 */
package com.talvibex.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GHDownloadRequestCallBack extends RequestCallBack<File> {

	private GHDownloadCallBack downloadCallback;
	private GHDownloadInfo downloadInfo;

	/**
	 * Either argument may be null. A null callback suppresses the start, progress and completion
	 * events, and also stops the pie view from updating.
	 */
	public GHDownloadRequestCallBack(GHDownloadCallBack downloadCallback,
			GHDownloadInfo downloadInfo) {
		this.downloadCallback = downloadCallback;
		this.downloadInfo = downloadInfo;
	}

	// 开始下载
	@Override
	public void onStart() {
		System.out.println("=============onStart()==================");
		if (downloadCallback != null) {
			downloadCallback.onStart();
		}
	}

	// 设置下载回调
	public void setDownloadCompleteCallBack(GHDownloadCallBack callback) {
		// Swapping the callback mid-download redirects every later event. Passing null also stops
		// the pie-view progress in onLoading.
		downloadCallback = callback;
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// total > 0 rules out dividing by zero when the length is unknown. The long division runs
		// before the int cast, e.g. current 512 and total 2048 give 25.
		if(downloadCallback != null && current >= 0 && total >0) {
			downloadCallback.loading((int)(100 * current / total));
		}
		// Runs on every tick, even when the guard above skipped the percentage.
		DataChanger.getInstance().postStatus(downloadInfo);
		System.out.println("=============onLoading()=============current:"+ current + "===total:" + total);
		if (userTag != null) {
			WeakReference<?> tag = (WeakReference<?>) userTag;
			// If the view has been garbage-collected, get() returns null and the instanceof check
			// fails, so UI progress is skipped.
			if(tag.get() instanceof ProgressPieView) {
				ProgressPieView progressBtn = (ProgressPieView) tag.get();
				if (progressBtn != null && current >= 0 && total > 0) {
					context = progressBtn.getContext();
					// The pie view is only updated when a callback is registered, so view and
					// callback always get the same percentage.
					if(downloadCallback != null){
						progressBtn.setProgress((int) (100 * current / total));
						downloadCallback.downProgress((int) (100 * current / total));
					}
				}
			}
		}

	}

	/**
	 * Filled from the view tag in onSuccess and read by doInstall.
	 */
	private GHGameInfo gameInfo;
	private Context context = null;
	private String path = GHStaticClass.APKPATH;

	private void doInstall(Context context) {
		System.out.println("=============doInstall()==================");
		if (gameInfo == null) {
			System.out.println("=============gameInfo==null==================");
			return;
		}
		// The APK name is the MD5 of the app URL plus ".apk", placed under path.
		File downLoadFile = new File(path + GHMd5Utils.md5(gameInfo.getAppUrl())
				+ ".apk");
		long downLoadFileSize = downLoadFile.length();
		// Only an exact match with the expected size opens the installer. Any other length,
		// including 0 for a missing file, does nothing.
		if (downLoadFileSize != gameInfo.getSize()) {
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context comes from a view and may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + path + GHMd5Utils.md5(gameInfo.getAppUrl())
					+ ".apk"), "application/vnd.android.package-archive");
			if (context != null) {
				context.startActivity(intent);
			} else {
				System.out.println("=============context==null==================");
			}
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		System.out.println("=============onSuccess()==================");
		// With no userTag, nothing runs, not even downloadComplete.
		if (userTag != null) {
			if (downloadCallback != null) {
				downloadCallback.downloadComplete();
			}
			WeakReference<?> tag = (WeakReference<?>) userTag;
			if (tag.get() instanceof ProgressPieView) {
				ProgressPieView progressBtn = (ProgressPieView) tag.get();
				// A missing or null tag leaves gameInfo null, so doInstall returns early and no
				// report is sent.
				gameInfo = (GHGameInfo) progressBtn
						.getTag();
				doInstall(progressBtn.getContext());
				// 记录下载信息
				if (gameInfo != null) {
					MySharedPreferences pres = new MySharedPreferences(progressBtn.getContext());
					uploadDownload(progressBtn.getContext(),gameInfo.getBatchId(), pres.getUserInfo().getUuid(),
							gameInfo.getId(), pres.getUserInfo().getLoginaccount(), pres.getUserInfo().getNickname());
				}
			}
		}
	}

	private void uploadDownload(Context context,String batchId,String userId,String gameId,
			String userName,String nickName) {
		// Posts the "download" method to the activity URL. Success and failure responses are both
		// ignored.
		String method = "download";
		String url = RequestUrlBuild.getUrl_activity();

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("batchId", batchId);
		body.put("userId", userId);
		body.put("gameId", gameId);
		body.put("userName", userName);
		body.put("nickName", nickName);
		
		new NetWorkManager(context, method, url,
				body, new DataResponceListener() {
			
			@Override
			public void onSuccess(JsonObject dataInfo) {
			}
			
			@Override
			public void onFailed(String throwable) {
			}
		});
	}

	/**
	 * Failures and cancellations reach neither the callback nor the view.
	 */
	@Override
	public void onFailure(HttpException error, String msg) {
	}

	@Override
	public void onCancelled() {
	}

}
