/*
 * Response envelope whose data is a JSON array. result holds the server's status string, and data
 * may be null when it is absent from the response.
 */
package com.rallerel.imgo.activity.net.bean;

import com.google.gson.JsonArray;

/**
 * 服务器返回 {result, data:[...]}
 */
public class ResponceArrayDataInfo {
    private String result;
    private JsonArray data;

    public String getResult() {
        return result;
    }

    public JsonArray getData() {
        return data;
    }
}
