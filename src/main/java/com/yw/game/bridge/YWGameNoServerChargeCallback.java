package com.yw.game.bridge;

public interface YWGameNoServerChargeCallback {

    /**
     * 充值结果回调
     *
     * @param chargeState
     * @param paramStr
     */
    void rechargeCallBack(int chargeState, String paramStr);

}
