/*
 * Sends a request with parameters and delivers either a JSON object or a JSON array through a
 * callback; MGHttpUtils implements it.
 */
package com.rallerel.mg.sdk.itf;

import android.content.Context;

import java.util.HashMap;

public interface IRequest {
    void sendJsonObjectRequest(Context context, String url, HashMap<String, Object> params, IJsonObjectResponce callBack);
    void sendJsonArrayRequest(Context context, String url, HashMap<String, Object> params, IJsonArrayResponce callBack);
}
