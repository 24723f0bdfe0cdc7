// Stand-in for xUtils 2 (not served): turns a method, URL and RequestParams into an OkHttp request.
package com.lidroid.xutils.http;

import android.net.Uri;

import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StandInAccess {
	public static void setState(HttpHandler<?> handler, HttpHandler.State state) {
		handler.setState(state);
	}

	public static Request build(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		Uri.Builder uri = Uri.parse(url).buildUpon();
		Request.Builder builder = new Request.Builder();
		RequestBody body = null;
		if (params != null) {
			for (String[] q : params.query) {
				uri.appendQueryParameter(q[0], q[1]);
			}
			for (String[] h : params.headers) {
				builder.addHeader(h[0], h[1]);
			}
			if (params.bodyEntity != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				params.bodyEntity.writeTo(bytes);
				String type = params.bodyEntity.getContentType() == null ? "text/plain"
						: params.bodyEntity.getContentType().getValue();
				body = RequestBody.create(MediaType.parse(type), bytes.toByteArray());
			}
		}
		if (method == HttpRequest.HttpMethod.POST && body == null) {
			body = RequestBody.create(MediaType.parse("text/plain"), new byte[0]);
		}
		return builder.url(uri.build().toString()).method(method.name(), body).build();
	}
}
