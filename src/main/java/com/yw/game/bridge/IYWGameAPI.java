package com.yw.game.bridge;

import android.content.Context;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IYWGameAPI {

    /**
     * 初始化
     *
     * @param ctx
     * @param gameId  游戏ID
     */
    void init(Context ctx, String gameId);

    /**
     * 初始化
     *
     * @param ctx
     * @param gameId    游戏ID
     * @param channelId 渠道ID
     */
    void init(Context ctx, String gameId, String channelId);

    /**
     * 登录
     *
     * @param callback 登录结果回调
     */
    void login(YWGameLoginCallback callback);

    /**
     * 登录
     *
     * @param jsonObject 登录参数
     * @param callback   登录结果回调
     */
    void login(JSONObject jsonObject, YWGameLoginCallback callback);

    /**
     * 设置服务器ID
     *
     * @param serverId 游戏服的ID
     * @param userId   用户ID
     */
    void setServerId(String serverId, String userId);

    /**
     * 设置玩家角色名
     *
     * @param serverId 游戏服的ID
     * @param roleName 游戏中玩家的角色名
     * @param userId   用户ID
     */
    void setRoleName(String serverId, String roleName, String userId);

    /**
     * 返回退出登录的结果
     *
     * @param callback：YWGameLogoutCallback
     */
    void logout(YWGameLogoutCallback callback);

    /**
     * 支付接口
     *
     * @param serverid       游戏的服务器Id
     * @param coin           充值金额
     * @param itemid         游戏的游戏道具Id
     * @param coinName       货币名称
     * @param innerGameOrder 游戏内部订单号
     * @param callBack       充值结果回调
     */
    void charge(String serverid, float coin, String itemid, String coinName, String innerGameOrder, YWGameOnlineChargeCallback callBack);

    /**
     * 没有服务器回调的充值方法
     *
     * @param coin     充值金额
     * @param coinName 货币名称
     * @param itemid   游戏道具Id
     * @param callBack 充值结果回调
     */
    void noServerCharge(float coin, String coinName, String itemid, YWGameNoServerChargeCallback callBack);

    /**
     * 生命周期
     */
    void onResume();

    /**
     * 生命周期
     */
    void onPause();

    /**
     * 生命周期
     */
    void onDestroy();

    /**
     * 分享接口
     */
    void share(JSONObject jsonObject, ValueCallback<JSONObject> callback);

    /**
     * 打开社区接口
     */
    void openBBS(JSONObject jsonObject, ValueCallback<JSONObject> callback);

    /**
     * 获取好友列表
     */
    void getFriendsList(JSONObject jsonObject, ValueCallback<JSONObject> callback);

    /**
     * 向平台发送消息
     */
    void sendMessageToPlatform(JSONObject jsonObject, ValueCallback<JSONObject> callback);

}
