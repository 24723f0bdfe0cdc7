// Stand-in for xUtils 2 (not served): HTTP requests, really sent through OkHttp on a worker thread,
// with the listener called on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.StandInAccess;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUtils {
	static final OkHttpClient CLIENT = new OkHttpClient();
	static final Handler MAIN = new Handler(Looper.getMainLooper());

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
