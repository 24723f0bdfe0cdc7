/*
 * State of one download task: source URL, target path, display name, package, byte progress and
 * total length, HttpHandler state, and the running handler.
 */
package com.talvibex.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务: 地址、保存路径、进度和状态
 */
public class GHDownloadInfo {
	String downloadUrl;
	String fileSavePath;
	String name;
	String packageName;
	long progress;
	long fileLength;
	/**
	 * New tasks start in WAITING until a download is started.
	 */
	HttpHandler.State state = HttpHandler.State.WAITING;
	/**
	 * transient, so Gson leaves the handler out of the saved JSON, and records loaded back have a
	 * null handler.
	 */
	transient HttpHandler<File> handler;

	public HttpHandler.State getState() {
		return state;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}
}
