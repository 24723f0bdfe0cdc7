/*
 * Receives the result of an online charge as an integer state code.
 */
package com.yw.game.bridge;

public interface YWGameOnlineChargeCallback {

    /**
     * 充值结果回调
     *
     * @param chargeState
     */
    void rechargeCallBack(int chargeState);

}
