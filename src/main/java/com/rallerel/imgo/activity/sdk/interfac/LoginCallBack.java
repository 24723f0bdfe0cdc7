/*
 * Login outcome: a UserInfo on success, a code and message on failure, or a cancel.
 */
package com.rallerel.imgo.activity.sdk.interfac;

import com.rallerel.imgo.activity.sdk.bean.UserInfo;

/**
 * 登录回调
 */
public interface LoginCallBack {
    void loginSuccess(UserInfo userInfo);

    void loginFailed(int code, String msg);

    void loginCancel();
}
