/*
 * Single-method callback that receives an HTTP response body as a string; Http.doHttpPost calls
 * it.
 */
package com.vellalia.callback;

/**
 * http请求结果, 失败时为空字符串
 */
public interface HttpCallback {
	void onResult(String result);
}
