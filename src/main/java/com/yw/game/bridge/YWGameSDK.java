/*
 * Static entry point through which the game calls the SDK. Each business and lifecycle method
 * forwards to the shared iywGameAPI only when it is set. initSDK and the deprecated Activity-based
 * init overloads hand off to PluginUpdater.checkForUpdateVariant, which reports back through an
 * IInitCallback. getInstance(pluginId) returns null until PluginManager reports that plugin
 * loaded; once it is loaded, getInstance creates the plugin's entry class through PluginManager's
 * class loader and caches that object in iywGameAPI. Calls made before the object exists are
 * dropped. getUpdateUrl is a separate path: it fetches a game record over HTTP and returns one of
 * two URLs, chosen by channel.
 */
package com.yw.game.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.yw.game.plugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChannelHelper;
import unnamed.PluginNetUtil;
import unnamed.PluginUpdater;

/**
 * SDK 接入类
 */
public class YWGameSDK {

    private static final String TAG = YWGameSDK.class.getSimpleName();

    public static final int CHARGE_CANCEL = 0;
    public static final int CHARGE_FAILE = -1;
    public static final int CHARGE_SUCCESS = 1;

    /**
     * Volatile so that the object created under the lock in getInstance is visible to other
     * threads. It stays null until getInstance succeeds, and every forwarding method below checks
     * it first.
     */
    public volatile static IYWGameAPI iywGameAPI;

    /**
     * 初始化
     *
     * @param ctx
     * @param gameId: 游戏ID
     */
    public static void init(Context ctx, String gameId) {
        // While no plugin object exists the call is dropped with no log and no callback, so for
        // example a login callback passed in then is never invoked.
        if (iywGameAPI != null) {
            iywGameAPI.init(ctx, gameId);
        }
    }

    /**
     * 初始化
     *
     * @param ctx
     * @param gameId:    游戏ID
     * @param channelId: 渠道ID
     */
    public static void init(Context ctx, String gameId, String channelId) {
        // Unlike the two-argument overload, a null context also skips the call.
        if (iywGameAPI != null && ctx != null) {
            iywGameAPI.init(ctx, gameId, channelId);
        }
    }

    /**
     * 登录
     *
     * @param jsonObject 登录参数
     * @param callback   登录结果回调
     */
    public static void login(JSONObject jsonObject, YWGameLoginCallback callback) {
        if (iywGameAPI != null) {
            iywGameAPI.login(jsonObject, callback);
        }
    }

    /**
     * 登录
     *
     * @param callback 登录结果回调
     */
    public static void login(YWGameLoginCallback callback) {
        if (iywGameAPI != null) {
            iywGameAPI.login(callback);
        }
    }

    /**
     * 设置服务器Id
     *
     * @param serverId 游戏服的Id
     * @param userId   用户ID
     */
    public static void setServerId(String serverId, String userId) {
        if (iywGameAPI != null) {
            iywGameAPI.setServerId(serverId, userId);
        }
    }

    /**
     * 设置玩家角色名
     *
     * @param serverId 游戏服的ID
     * @param roleName 游戏中玩家的角色名
     * @param userId   用户ID
     */
    public static void setRoleName(String serverId, String roleName, String userId) {
        if (iywGameAPI != null) {
            iywGameAPI.setRoleName(serverId, roleName, userId);
        }
    }

    /**
     * 返回退出登录的结果
     *
     * @param callback：YWGameLogoutCallback
     */
    public static void logout(YWGameLogoutCallback callback) {

        if (iywGameAPI != null) {
            iywGameAPI.logout(callback);
        }
    }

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
    public static void charge(String serverid, float coin, String itemid, String coinName, String innerGameOrder, YWGameOnlineChargeCallback callBack) {
        if (iywGameAPI != null) {
            iywGameAPI.charge(serverid, coin, itemid, coinName, innerGameOrder, callBack);
        }
    }

    /**
     * 没有服务器回调的充值方法
     *
     * @param coin     充值金额
     * @param coinName 货币名称
     * @param itemid   游戏道具Id
     * @param callBack 充值结果回调
     */
    public static void noServerCharge(float coin, String coinName, String itemid, YWGameNoServerChargeCallback callBack) {
        if (iywGameAPI != null) {
            iywGameAPI.noServerCharge(coin, coinName, itemid, callBack);
        }
    }

    /**
     * 生命周期
     */
    public static void onResume() {
        if (iywGameAPI != null) {
            iywGameAPI.onResume();
        }
    }

    /**
     * 生命周期
     */
    public static void onPause() {
        if (iywGameAPI != null) {
            iywGameAPI.onPause();
        }
    }

    /**
     * 生命周期
     */
    public static void onDestroy() {
        //重置
        PluginManager.clearOldPlugin();
        // The plugin is cleared before the object's onDestroy runs. iywGameAPI keeps its
        // reference, so once the plugin is loaded again getInstance returns this same object.
        if (iywGameAPI != null) {
            iywGameAPI.onDestroy();
        }
    }

    /**
     * 分享接口
     */
    public static void share(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
        if (iywGameAPI != null) {
            iywGameAPI.share(jsonObject, callback);
        }
    }

    /**
     * 打开社区接口
     */
    public static void openBBS(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
        if (iywGameAPI != null) {
            iywGameAPI.openBBS(jsonObject, callback);
        }
    }

    /**
     * 获取好友列表
     */
    public static void getFriendsList(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
        if (iywGameAPI != null) {
            iywGameAPI.getFriendsList(jsonObject, callback);
        }
    }

    /**
     * 向平台发送消息
     */
    public static void sendMessageToPlatform(JSONObject jsonObject, ValueCallback<JSONObject> callback) {
        if (iywGameAPI != null) {
            iywGameAPI.sendMessageToPlatform(jsonObject, callback);
        }
    }

    /**
     * 这个方法是@过期的
     *
     * @deprecated 使用 {@link YWGameSDK#initSDK(Activity, String, IInitCallback)}
     */
    @Deprecated
    public static void init(Activity context, String gameId, boolean showDialog, boolean useOkhttp, final IInitCallback callback) {
        Log.e(TAG, "该接口已过期，请使用 initSDK() 方法");
        // channelId is passed as null; showDialog and useOkhttp go through unchanged.
        PluginUpdater.checkForUpdateVariant(context, gameId, null, showDialog, useOkhttp, callback);
    }

    /**
     * 初始化
     *
     * @param context
     * @param gameId     游戏ID
     * @param showDialog 是否显示对话框
     * @param callback
     * @deprecated 使用 {@link YWGameSDK#initSDK(Activity, String, IInitCallback)}
     */
    @Deprecated
    public static void init(Activity context, String gameId, boolean showDialog, final IInitCallback callback) {
        Log.e(TAG, "该接口已过期，请使用 initSDK() 方法");
        // Same as the overload above, but useOkhttp is fixed to false.
        PluginUpdater.checkForUpdateVariant(context, gameId, null, showDialog, false, callback);
    }

    /**
     * 初始化
     *
     * @param context
     * @param gameId     游戏ID
     * @param channelId  渠道ID
     * @param showDialog 是否显示对话框
     * @deprecated 使用 {@link YWGameSDK#initSDK(Activity, String, IInitCallback)}
     */
    @Deprecated
    public static void init(Activity context, String gameId, String channelId, boolean showDialog, boolean useOkHttp, final IInitCallback callback) {
        Log.e(TAG, "该接口已过期，请使用 initSDK() 方法");
        PluginUpdater.checkForUpdateVariant(context, gameId, channelId, showDialog, useOkHttp, callback);
    }

    /**
     * 这个方法是@过期的
     *
     * @deprecated 使用 {@link YWGameSDK#initSDK(Activity, String, IInitCallback)}
     */
    @Deprecated
    public static void init(Activity context, String gameId, String channelId, final IInitCallback callback) {
        Log.e(TAG, "该接口已过期，请使用 initSDK() 方法");
        // Both flags are false here, so showDialog and useOkhttp are off while channelId is passed
        // through.
        PluginUpdater.checkForUpdateVariant(context, gameId, channelId, false, false, callback);
    }

    /**
     * 这个方法是@过期的
     *
     * @deprecated 使用 {@link YWGameSDK#initSDK(Activity, String, IInitCallback)}
     */
    @Deprecated
    public static void init(Activity context, String gameId, final IInitCallback callback) {
        Log.e(TAG, "该接口已过期，请使用 initSDK() 方法");
        // Defaults to showDialog true and useOkhttp false; initSDK differs only in turning okhttp
        // on.
        PluginUpdater.checkForUpdateVariant(context, gameId, null, true, false, callback);
    }

    /**
     * 初始化游戏
     *
     * @param activity
     * @param gameId   游戏的ID
     * @param callback 初始化完成回调
     */
    public static void initSDK(Activity activity, String gameId, final IInitCallback callback) {
        // channelId is null and both showDialog and useOkhttp are true.
        PluginUpdater.checkForUpdateVariant(activity, gameId, null, true, true, callback);
    }

    /**
     * 获取游戏的更新地址
     *
     * @param gameId
     * @param callback
     */
    public static void getUpdateUrl(final Activity activity, String gameId, final ValueCallback<String> callback) {
        // gameId is appended as is, without URL encoding.
        String url = "http://games.example/api/AjaxDispatcher.php?Action=getgamebyid&iGameID=" + gameId;
        PluginNetUtil.fetchAsync(url, new PluginNetUtil.RequestCallback() {
            @Override
            public void onRequestComplete(String res) {
                try {
                    Log.d(TAG, "getUpdateUrl(), result:" + res);
                    JSONObject resultJson = new JSONObject(res);
                    // optInt yields 0 when ReturnCode is missing, so a response without that field
                    // is treated as success.
                    int resultCode = resultJson.optInt("ReturnCode");
                    if (resultCode == 0) {
                        String resultData = resultJson.optString("ReturnData");
                        if (TextUtils.isEmpty(resultData)) {
                            callback.onReceiveValue("");
                        } else {
                            // ReturnData and its data field hold JSON text nested as strings, so
                            // each is parsed again. A missing data field gives "", which makes the
                            // parse throw JSONException, and the catch below then delivers "".
                            JSONObject dataJson = new JSONObject(resultData);
                            String gameJsonData = dataJson.optString("data");
                            JSONObject gameJObj = new JSONObject(gameJsonData);

                            String surl = gameJObj.optString("surl");
                            String qurl = gameJObj.optString("qurl");

                            // An empty channel ID selects surl, a channel ID starting with "7"
                            // selects qurl, and any other selects surl. Either URL may be "" when
                            // its field is absent.
                            String currentPlatform = ChannelHelper.getChannelId(activity, "");
                            if (TextUtils.isEmpty(currentPlatform)) {
                                //normal
                                callback.onReceiveValue(surl);
                            } else {
                                //other platform
                                if (currentPlatform.startsWith("7")) {
                                    callback.onReceiveValue(qurl);
                                } else {
                                    callback.onReceiveValue(surl);
                                }
                            }
                        }
                    } else {
                        callback.onReceiveValue("");
                    }
                } catch (JSONException e) {
                    // Every branch in this handler calls the callback exactly once, with ""
                    // meaning no URL.
                    e.printStackTrace();
                    callback.onReceiveValue("");
                }
            }
        });
    }

    /***
     * 开放给游戏方加载插件使用
     * @param pluginId
     * @return
     */
    synchronized public static IYWGameAPI getInstance(String pluginId) {
        // The isLoaded check comes first, so while the plugin is not loaded null is returned even
        // if an object is already cached.
        if (!PluginManager.isLoaded(pluginId)) {
            Log.i(TAG, "初始化尚未完成，跳过");
            return null;
        } else if (iywGameAPI == null) {
            // The static synchronized method already holds the YWGameSDK.class lock, so this block
            // re-enters it; the repeated null check lets only one object be created.
            synchronized (YWGameSDK.class) {
                if (iywGameAPI == null) {
                    try {
                        // Loads the entry class named in the plugin's info and creates it through
                        // its no-argument constructor; the cast requires that class to implement
                        // IYWGameAPI.
                        Class<?> localClass = PluginManager.mNowClassLoader.loadClass(PluginManager.getPlugin(pluginId).getPluginInfo().entryClassName);
                        iywGameAPI = (IYWGameAPI) localClass.newInstance();
                        return iywGameAPI;
                    } catch (InstantiationException e) {
                        // Each of the three reflection failures falls back to a single reload
                        // attempt through getDefaultPlugin.
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        return getDefaultPlugin(pluginId);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        return getDefaultPlugin(pluginId);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        return getDefaultPlugin(pluginId);
                    }
                }
            }
        }

        // Once set, the cached object is returned for any loaded pluginId, not only the one that
        // created it.
        return iywGameAPI;
    }

    /**
     * Stops endless recursion: it is set while getDefaultPlugin re-enters getInstance, so a second
     * failure returns null instead of reloading again. It is only touched on getInstance's
     * synchronized path, so it is read and written under the class lock.
     */
    private static boolean reloadingPlugin = false;

    /**
     * Reloads the plug-in once; if its entry class still fails, there is no instance.
     */
    private static IYWGameAPI getDefaultPlugin(String pluginId) {
        if (reloadingPlugin) {
            return null;
        }
        reloadingPlugin = true;
        // The old plugin is cleared and the plugin loaded afresh before the retry, so getInstance
        // works against the newly loaded plugin.
        PluginManager.clearOldPlugin();
        PluginManager.loadPlugin(pluginId);
        try {
            return YWGameSDK.getInstance(pluginId);
        } finally {
            // Reset in finally, so a later failure can try one reload again even if the retry
            // throws.
            reloadingPlugin = false;
        }
    }

}
