/*
 * Receives the result of a login as a single message string.
 */
package com.yw.game.bridge;

/**
 * 登陆回调
 */
public interface YWGameLoginCallback {

    void loginResultCallBack(String msg);

}
