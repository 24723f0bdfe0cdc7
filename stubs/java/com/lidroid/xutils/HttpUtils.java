// Stand-in for xUtils 2 (not served): HTTP requests and downloads, really sent through OkHttp on a worker
// thread, with the listener called on the main thread. A download resumes from the file's length when
// asked to (an HTTP Range request). The cache and thread pool settings are accepted and not needed here.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.StandInAccess;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpUtils {
	static final OkHttpClient CLIENT = new OkHttpClient();
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		return this;
	}

	/**
	 * autoRename is ignored, unlike xUtils, which can rename the target after the name in the
	 * response headers.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>(callBack);
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		StandInAccess.setState(handler, HttpHandler.State.STARTED);
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					file.getParentFile().mkdirs();
					long start = autoResume && file.exists() ? file.length() : 0;
					Request.Builder request = new Request.Builder().url(url);
					if (start > 0) {
						request.header("Range", "bytes=" + start + "-");
					}
					Response response = CLIENT.newCall(request.build()).execute();
					if (response.code() != 206) {
						start = 0;
					}
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final long total = start + response.body().contentLength();
					StandInAccess.setState(handler, HttpHandler.State.LOADING);
					try (InputStream in = response.body().byteStream();
							OutputStream out = new FileOutputStream(file, start > 0)) {
						byte[] buf = new byte[8192];
						long current = start;
						for (int n; (n = in.read(buf)) != -1;) {
							if (handler.isCancelled()) {
								MAIN.post(new Runnable() {
									public void run() {
										handler.getRequestCallBack().onCancelled();
									}
								});
								return;
							}
							out.write(buf, 0, n);
							current += n;
							final long loaded = current;
							MAIN.post(new Runnable() {
								public void run() {
									handler.getRequestCallBack().onLoading(total, loaded, false);
								}
							});
						}
					}
					StandInAccess.setState(handler, HttpHandler.State.SUCCESS);
					MAIN.post(new Runnable() {
						public void run() {
							handler.getRequestCallBack().onSuccess(new ResponseInfo<File>(200, file));
						}
					});
				} catch (final IOException e) {
					StandInAccess.setState(handler, HttpHandler.State.FAILURE);
					MAIN.post(new Runnable() {
						public void run() {
							handler.getRequestCallBack().onFailure(new HttpException(0, e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}).start();
		return handler;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		Request request;
		try {
			request = StandInAccess.build(method, url, params);
		} catch (IOException e) {
			callBack.onFailure(new HttpException(0, e.getMessage(), e), e.getMessage());
			return;
		}
		callBack.onStart();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, final IOException e) {
				MAIN.post(new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(0, e.getMessage(), e), e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				final String body = response.body().string();
				MAIN.post(new Runnable() {
					public void run() {
						if (response.isSuccessful()) {
							callBack.onSuccess(new ResponseInfo<T>(response.code(), (T) body));
						} else {
							callBack.onFailure(new HttpException(response.code(), body, null), body);
						}
					}
				});
			}
		});
	}
}
