/*
 * Callback for requests whose data is a single JSON object: the object on success, an error string
 * otherwise.
 */
package com.rallerel.imgo.activity.net.listener;

import com.google.gson.JsonObject;

public interface DataResponceListener {
    void onSuccess(JsonObject dataInfo);

    /** @param throwable 服务器的msg或错误信息, 可能为null */
    void onFailed(String throwable);
}
