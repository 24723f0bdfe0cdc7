/*
 * Callback for a request whose response is a JSON object, or a failure message.
 */
package com.rallerel.mg.sdk.itf;

import com.google.gson.JsonObject;

public interface IJsonObjectResponce {
    void onSuccess(JsonObject dataInfo);
    void onFailed(String msg);
}
