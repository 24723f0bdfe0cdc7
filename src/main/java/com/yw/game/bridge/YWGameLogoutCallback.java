/*
 * Receives the outcome of a logout: success, an error message, or cancellation.
 */
package com.yw.game.bridge;

public interface YWGameLogoutCallback {

    void logoutSuccessed();

    void logoutError(String error);

    void logoutCanceled();

}
