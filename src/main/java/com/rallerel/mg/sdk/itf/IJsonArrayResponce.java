/*
 * Callback for a request whose response is a JSON array, or a failure message.
 */
package com.rallerel.mg.sdk.itf;

import com.google.gson.JsonArray;

public interface IJsonArrayResponce {
    void onSuccess(JsonArray dataInfo);

    void onFailed(String msg);
}
