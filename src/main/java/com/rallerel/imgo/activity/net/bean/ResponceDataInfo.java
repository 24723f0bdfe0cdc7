/*
 * Response envelope holding a status string, a message and a JSON data object. toString prints all
 * three, including the whole data object.
 */
package com.rallerel.imgo.activity.net.bean;

import com.google.gson.JsonObject;

/**
 * 服务器返回 {result, msg, data}
 */
public class ResponceDataInfo {
    private String result;
    private String msg;
    private JsonObject data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponceDataInfo{result=" + result + ", msg=" + msg + ", data=" + data + "}";
    }
}
