/*
 * Reads ANDROID_ID from secure settings and turns a null result into "".
 */
package com.rallerel.imgo.activity.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    /**
     * 设备ID (ANDROID_ID), 没有时为空字符串
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
