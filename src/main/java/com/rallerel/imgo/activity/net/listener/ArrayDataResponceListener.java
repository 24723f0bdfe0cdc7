/*
 * Callback for requests whose data is a JSON array: the array on success, an error string
 * otherwise.
 */
package com.rallerel.imgo.activity.net.listener;

import com.google.gson.JsonArray;

public interface ArrayDataResponceListener {
    void onSuccess(JsonArray dataInfo);

    /** @param throwable 错误信息, 可能为null */
    void onFailed(String throwable);
}
