/*
 * Two toast helpers: a string resource id is shown directly as a short Toast, while a text message
 * goes through ToastUtils.
 */
package com.rallerel.imgo.activity.utils;

import android.content.Context;
import android.widget.Toast;

import com.rallerel.imgo.activity.base.diy.ToastUtils;

public class Tools {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }
}
