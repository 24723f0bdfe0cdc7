/*
 * Listener for download start, progress percentages and completion.
 */
package com.talvibex.download;

public interface GHDownloadCallBack {

	public void onStart();
	
	public void loading(int current);
	
	public void downProgress(int proress);

	public void downloadComplete();

}
