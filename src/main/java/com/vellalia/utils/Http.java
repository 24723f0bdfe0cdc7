/*
 * Sends a text/plain POST on a new thread started for each call, then hands the result to an
 * optional callback. A callback that is given runs once per request on that worker thread, not on
 * the main thread, so any view work inside it must be posted back. A non-200 status counts as
 * failure in the same way as an exception.
 */
package com.vellalia.utils;

import android.util.Log;

import com.vellalia.callback.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Http {
	public static void doHttpPost(String url, String body) {
		// Passes no callback, so the outcome of the request is not reported to anyone.
		doHttpPost(url, body, null);
	}

	/**
	 * POST body to url on a worker thread; callback gets the response text, or "" on failure
	 */
	public static void doHttpPost(final String url, final String body, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second connect and read timeouts limit how long the worker can block; a
					// timeout is caught below and leaves the result empty.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes(StandardCharsets.UTF_8));
					out.close();
					// Only status 200 yields a body; other success codes such as 201 or 204 leave
					// the result empty.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// Copies the response in 4 KB chunks until read reports end of stream with
						// -1.
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						// The body is decoded as UTF-8 whatever charset the server declares.
						result = bytes.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.e("Http", "post failed: " + e);
				}
				if (callback != null) {
					callback.onResult(result);
				}
			}
		}).start();
	}
}
