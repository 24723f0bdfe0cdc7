/*
 * Implements IRequest by checking connectivity and then handing the URL and params to
 * NetWorkManager. Its listener forwards the JSON result or the error message to the caller's
 * callback, and a null callback is tolerated throughout.
 */
package com.rallerel.mg.sdk.http;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.listener.ArrayDataResponceListener;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.mg.sdk.itf.IJsonArrayResponce;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.itf.IRequest;

import java.util.HashMap;

public class MGHttpUtils implements IRequest{
    @Override
    public void sendJsonObjectRequest(final Context context, String url, HashMap<String, Object> params, final IJsonObjectResponce callBack) {
        // When offline, the object variant shows a toast and also reports the same message through
        // onFailed, so callers hear back even without a network.
        if (!AndroidTools.isNetworkConnected(context)) {
            Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
            if (callBack != null) {
                callBack.onFailed("无网络连接");
            }
        } else {
            String operation = "";
            // The NetWorkManager instance is not kept, so the result reaches the caller only
            // through this listener.
            new NetWorkManager(context, operation, url, params, new DataResponceListener() {
                @Override
                public void onSuccess(JsonObject dataInfo) {
                    if (callBack != null) {
                        callBack.onSuccess(dataInfo);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if (callBack != null) {
                        callBack.onFailed(msg);
                    }
                }
            });
        }
    }

    @Override
    public void sendJsonArrayRequest(Context context, String url, HashMap<String, Object> params, final IJsonArrayResponce callBack) {
        // When offline, the array variant only shows a toast and never calls callBack, so a caller
        // waiting on it gets no reply.
        if (!AndroidTools.isNetworkConnected(context)) {
            Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String operation = "";
            // Uses the array listener, so the response is delivered as a JsonArray rather than a
            // JsonObject.
            new NetWorkManager(context, operation, url, params, new ArrayDataResponceListener() {
                @Override
                public void onSuccess(JsonArray dataInfo) {
                    if (callBack != null) {
                        callBack.onSuccess(dataInfo);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if (callBack != null) {
                        callBack.onFailed(msg);
                    }
                }
            });
        }
    }
}
