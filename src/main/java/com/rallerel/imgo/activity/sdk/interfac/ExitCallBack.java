/*
 * One callback, fired when the user cancels exiting.
 */
package com.rallerel.imgo.activity.sdk.interfac;

/**
 * 退出回调
 */
public interface ExitCallBack {
    void exitCancel();
}
