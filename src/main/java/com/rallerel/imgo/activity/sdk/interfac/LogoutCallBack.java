/*
 * Logout outcome: success, or failure with a code and message.
 */
package com.rallerel.imgo.activity.sdk.interfac;

/**
 * 登出回调
 */
public interface LogoutCallBack {
    void logoutSuccess();

    void logoutFailed(int code, String msg);
}
