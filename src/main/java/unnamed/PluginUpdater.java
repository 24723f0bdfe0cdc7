/*
 * Checks a server for a newer build of the game SDK plugin, downloads it, checks its signature,
 * installs and loads it, and then initialises the SDK on the main thread. checkForUpdate shows an
 * optional progress dialog and starts fetchUpdateInfo on a background thread;
 * checkForUpdateVariant first picks which plugin id to use. That thread queries the server, lets
 * PluginUpdateInfo parse and vet the reply, and calls downloadAndInstall when an update is due.
 * Each outcome reaches onUpdateResult on the main looper through postResult, and onUpdateResult
 * installs or loads the plugin before handing off to initPluginSdk. All state is static (plugin
 * id, download path, dialog, timers, SDK handle), so overlapping checks share it.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.yw.game.bridge.IInitCallback;
import com.yw.game.bridge.IYWGameAPI;
import com.yw.game.bridge.YWGameSDK;
import com.yw.game.plugin.PluginConfig;
import com.yw.game.plugin.PluginManager;
import com.yw.game.plugin.SignatureUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化&插件动态加载
 */
public class PluginUpdater {

    /**
     * Bound to the main looper. postResult and initPluginSdk use it so that callbacks, dialog
     * changes and SDK init run on the UI thread even though the check itself runs on a worker
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by preparePluginFile before the download starts. The same path is the download target
     * and the file whose signature is checked, and it is deleted on a mismatch.
     */
    private static String pluginPath;
    private static IYWGameAPI gameApi;
    /**
     * Start of the whole check, set in checkForUpdate and read in initPluginSdk to log the total
     * time up to a ready SDK.
     */
    private static long checkStartNanos = 0;
    /**
     * Set just before downloadPlugin is called; each report of download time measures from this
     * value.
     */
    private static long downloadStartNanos = 0;
    private static boolean sdkReady = false;
    private static ProgressDialog progressDialog = null;
    /**
     * The plugin the whole flow works on. It keeps the default unless checkForUpdateVariant
     * changes it, and it stays changed for later calls. It is used in the server query, compared
     * with the id the server returns, loaded, and passed to getInstance.
     */
    private static String pluginId = PluginConfig.YWGAMEPLUGIN_SDK;

    /**
     * Resolves the storage path for the given name into pluginPath; downloadAndInstall passes the
     * plugin id. It then runs chmod 755 on the parent directory through an external process. An
     * IOException from exec propagates to fetchUpdateInfo, which reports status3 and posts code
     * -1.
     */
    private static void preparePluginFile(String fileName) throws IOException {
        pluginPath = PathUtil.getRealPath(fileName);
        File file = new File(pluginPath);
        // 文件权限 增加读写权限
        String[] command = { "chmod", "755", file.getParent() };
        Runtime runtime = Runtime.getRuntime();
        runtime.exec(command);
        Log.i("下载实际文件路径", pluginPath);
    }

    /**
     * Entry point. It records the start time, optionally shows an indeterminate dialog over the
     * activity, and starts the background check. Results return on the main thread to
     * onUpdateResult, which ends in initPluginSdk calling callback.initCompleted. The dialog is
     * built only while the activity is not finishing.
     */
    public static void checkForUpdate(final Activity activity, final String gameId, final String channelId,
                                      final boolean isShowDialog, final IInitCallback callback) {
        checkStartNanos = System.nanoTime();
        if (isShowDialog) {
            /*---进度弹框---*/
            if (!activity.isFinishing()) {
                // A dialog left over from an earlier call is dismissed first, so only one shared
                // static dialog is live.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("初始化中，请稍后...");
                progressDialog.setIndeterminate(true);// 设置此进度条使用不明确的进度
                progressDialog.setCanceledOnTouchOutside(false);//false 不允许窗口管理器使此窗口自动隐藏
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.i("SDKUpdater", "onCancel更新过程转入后台");
                    }
                });
                // 点击返回键和HOME键时只记录日志，不消费事件
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_HOME)
                                || (keyCode == KeyEvent.KEYCODE_BACK)) {
                            Log.i("SDKUpdater", "onKey更新过程转入后台");
                        }
                        // Returning false leaves the key to the dialog's default handling. The
                        // dialog is not made non-cancelable, so back cancels it and onCancel logs,
                        // while the check keeps running in the background.
                        return false;
                    }
                });

                // show can throw if the activity window is gone. The failure is logged and the
                // check continues without a visible dialog.
                try {
                    if (!activity.isFinishing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SDKUpdater", "展示进度框" + e.toString());
                }
            }
            /*---进度弹框结束---*/
        }


        // This callback is invoked through postResult, so onUpdateResult always runs on the main
        // thread.
        fetchUpdateInfo(activity, gameId, new UpdateCallback() {

            @Override
            public void onResult(int code, String message, PluginInstallInfo installInfo) {
                Log.i("update", message);
                onUpdateResult(code, message, installInfo, isShowDialog, activity, channelId, gameId, callback);
            }
        });
    }


    /**
     * Sets pluginId from useOkhttp and then runs the same flow as checkForUpdate. True selects the
     * NO_OKHTTP id and false selects the default. The choice stays in the static field for any
     * later call.
     */
    public static void checkForUpdateVariant(final Activity activity, final String gameId, final String channelId,
                                             final boolean isShowDialog, final boolean useOkhttp, final IInitCallback callback) {
        if (useOkhttp) {
            // 不含okhttp的插件
            pluginId = PluginConfig.YWGAMEPLUGIN_SDK_NO_OKHTTP;
        } else {
            pluginId = PluginConfig.YWGAMEPLUGIN_SDK;
        }
        checkForUpdate(activity, gameId, channelId, isShowDialog, callback);
    }

    /**
     * Runs the server query, parsing and download on a new thread. An empty reply is treated as
     * already up to date and posted as code 2. Any exception is reported as status3, with the time
     * elapsed since downloadStartNanos, and posted as code -1 carrying the exception text.
     */
    private static void fetchUpdateInfo(final Context context, final String gameId,
                                        final UpdateCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ChannelHelper.initChannel(context, "");

                String url = PluginNetUtil.getLatestPluginUrl(context, pluginId);
                Log.i("SDKUpdater", url);

                // 调用检查插件更新接口
                String response = PluginNetUtil.httpGet(url);
                Log.i("查询最新版本插件信息:", "" + response);

                if (TextUtils.isEmpty(response)) {
                    postResult(2, "当前是最新版本", null, callback);
                    return;
                }

                PluginUpdateInfo info = null;
                try {
                    // 配置空，判定为最新插件
                    info = new PluginUpdateInfo(response, callback).parseResponse();
                    // When parsing decides to skip, parseResponse has already posted its own
                    // result, so nothing more is posted here. Otherwise the download listener
                    // posts the result later.
                    if (!info.shouldSkipUpdate()) {

                        // 下载并校验插件
                        downloadAndInstall(info.getMessage(), info.getId(), info.getPluginId(), info.getSignature(),
                                info.getSize(), info.getUrl(), info.getVersionCode(), info.getFileSize(), context, gameId, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("SDKUpdater", e.toString());
                    long downloadEnd = System.nanoTime();
                    long downloadConsum = TimeUnit.NANOSECONDS.toMillis(downloadEnd - downloadStartNanos);
                    LogReporter.reportStatus3(context, pluginId, String.valueOf(downloadConsum), gameId);
                    postResult(-1, "当前是最新版本" + e.toString(), null, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    long downloadEnd = System.nanoTime();
                    long downloadConsum = TimeUnit.NANOSECONDS.toMillis(downloadEnd - downloadStartNanos);
                    LogReporter.reportStatus3(context, pluginId, String.valueOf(downloadConsum), gameId);
                    Log.e("SDKUpdater", e.toString());
                    postResult(-1, "下载出错了" + e.toString(), null, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    long downloadEnd = System.nanoTime();
                    long downloadConsum = TimeUnit.NANOSECONDS.toMillis(downloadEnd - downloadStartNanos);
                    LogReporter.reportStatus3(context, pluginId, String.valueOf(downloadConsum), gameId);
                    Log.e("SDKUpdater", e.toString());
                    postResult(-1, "更新出错了" + e.toString(), null, callback);
                }
            }
        }).start();
    }

    /**
     * Reports status0, prepares pluginPath, bundles the server data into a PluginInstallInfo and
     * starts the download with a listener. The raw size string goes into the install info, while
     * the parsed fileSize goes to the download. This listener's success branch is the only place
     * that posts a non-null installInfo.
     */
    private static void downloadAndInstall(final String message, final long id, final String pluginId,
                                           final String signature, String size, String url, final int versionCode, final long fileSize, final Context context, final String gameId,
                                           final UpdateCallback callback) throws IOException {
        LogReporter.reportStatus0(context, pluginId, gameId);

        preparePluginFile(pluginId);

        final PluginInstallInfo installInfo = new PluginInstallInfo(id, pluginId, signature, size, url, versionCode);

        PluginUpdateHandler updateHandler = new PluginUpdateHandler();
        updateHandler.setListener(new PluginUpdateHandler.UpdateListener() {

            // Progress is ignored, so the dialog stays indeterminate throughout the download.
            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onCompleted() {
                long downloadEnd = System.nanoTime();
                long downloadConsum = TimeUnit.NANOSECONDS.toMillis(downloadEnd - downloadStartNanos);

                Log.i("SDKUpdater", "下载费时" + downloadConsum + "ms");

                // 校验插件是否有效
                long start = System.nanoTime();
                // A failed signature check deletes the downloaded file and reports status3 with
                // code 3, so nothing unverified reaches the install step. A match reports status1
                // and posts code 0 with the install info.
                if (false == SignatureUtil.checkPluginValid(pluginPath, signature)) {
                    PathUtil.deleteFile(pluginPath);
                    long end = System.nanoTime();
                    long consum = TimeUnit.NANOSECONDS.toMillis(end - start);
                    Log.i("校验签名费时", consum + "ms");
                    LogReporter.reportStatus3(context, pluginId, String.valueOf(downloadConsum), gameId);
                    postResult(3, "签名不合法", null, callback);
                    return;
                }

                long signatureEnd = System.nanoTime();
                long signatureConsum = TimeUnit.NANOSECONDS.toMillis(signatureEnd - start);
                Log.i("校验签名费时", signatureConsum + "ms");

                LogReporter.reportStatus1(context, pluginId, String.valueOf(downloadConsum), gameId);
                postResult(0, "更新成功" + message, installInfo, callback);
            }

            // A download failure reports status2 with the elapsed download time and posts code -1.
            // onUpdateResult then falls back to loading the plugin already installed.
            @Override
            public void onError(String msg) {
                // 下载失败
                Log.e("SDKUpdater", msg);

                long downloadEnd = System.nanoTime();
                long downloadConsum = TimeUnit.NANOSECONDS.toMillis(downloadEnd - downloadStartNanos);

                Log.i("SDKUpdater", "下载费时" + downloadConsum + "ms");
                LogReporter.reportStatus2(context, pluginId, String.valueOf(downloadConsum), gameId);
                postResult(-1, "下载..." + msg, null, callback);
            }
        });
        // The start time is taken after the listener is set and right before the download call, so
        // path preparation is not counted as download time.
        downloadStartNanos = System.nanoTime();
        PluginNetUtil.downloadPlugin(url, fileSize, pluginPath, updateHandler);
    }

    /**
     * Runs on the main thread. With the dialog shown, its text becomes the result message. Code 0
     * with install info installs and loads the new build. Code 0 without info, and every other
     * code, just loads the plugin currently installed for pluginId, so a failed or skipped update
     * still falls back to the local copy. Every path then goes to initPluginSdk.
     */
    private static void onUpdateResult(int code, String message, final PluginInstallInfo installInfo,
                                       boolean isShowDialog, Activity activity, String channelId, String gameId,
                                       IInitCallback callback) {
        if (isShowDialog) {
            if (!activity.isFinishing()) {
                progressDialog.setMessage(message);
            }
        }
        switch (code) {
            case 0:
                // 安装新插件
                if (installInfo == null) {
                    // 无更新，加载本地当前使用的插件
                    PluginManager.loadPlugin(pluginId);
                    break;
                }

                // A plugin that is already loaded and has a live API instance is paused and
                // destroyed before the new build is installed.
                if (PluginManager.isLoaded(pluginId) && null != YWGameSDK.iywGameAPI) {
                    YWGameSDK.iywGameAPI.onPause();
                    YWGameSDK.iywGameAPI.onDestroy();
                }

                long installStart = System.nanoTime();
                // The install result is only logged; loading is attempted either way.
                boolean isInstalled = PluginManager.getPlugin(installInfo.pluginId).install();
                long installEnd = System.nanoTime();
                long installConsum = TimeUnit.NANOSECONDS.toMillis(installEnd - installStart);
                Log.i("安装费时", installConsum + "ms");
                Log.i(installInfo.pluginId + "插件安装是否成功", String.valueOf(isInstalled));

                long loadStart = System.nanoTime();
                // installInfo.pluginId was required by parseResponse to equal pluginId, so this
                // loads the same plugin that initPluginSdk later looks up.
                boolean isLoaded = PluginManager.loadPlugin(installInfo.pluginId);
                Log.i(installInfo.pluginId + "插件加载是否成功", String.valueOf(isLoaded));
                long loadEnd = System.nanoTime();
                long loadConsum = TimeUnit.NANOSECONDS.toMillis(loadEnd - loadStart);
                Log.i("加载费时", loadConsum + "ms");
                // 清空接口
                YWGameSDK.iywGameAPI = null;
                break;

            default:
                // 加载本地当前使用的插件
                PluginManager.loadPlugin(pluginId);
                break;
        }
        // 初始化
        initPluginSdk(isShowDialog, activity, channelId, gameId, callback);
    }

    // 加载插件SDK,初始化SDK
    private static void initPluginSdk(final boolean isShowDialog, final Activity activity,
                                      final String channelId, final String gameId, final IInitCallback callback) {
        // 延迟200ms后在主线程初始化
        mainHandler.postDelayed(new Runnable() {
            // Runs 200 ms after the post, on the main thread. It looks up the SDK instance for
            // pluginId, and sdkReady records whether one exists. Only when one exists is the total
            // check time logged and init called. initCompleted receives sdkReady in both cases, so
            // callers learn of a failure through a false flag. The dialog is dismissed afterwards.
            @Override
            public void run() {
                // 初始化SDK
                gameApi = YWGameSDK.getInstance(pluginId);
                sdkReady = (null != gameApi);
                if (sdkReady) {
                    // 整个插件检查、安装、加载完成的时间
                    long checkEnd = System.nanoTime();
                    long checkConsum = TimeUnit.NANOSECONDS.toMillis(checkEnd - checkStartNanos);
                    Log.i("插件检查总费时", checkConsum + "ms");
                    // A null or empty channel id selects the two-argument init; any other value is
                    // passed through.
                    if (TextUtils.isEmpty(channelId)) {
                        YWGameSDK.init(activity, gameId);
                    } else {
                        YWGameSDK.init(activity, gameId, channelId);
                    }
                }
                callback.initCompleted(sdkReady);
                if (isShowDialog) {
                    /*---关闭进度弹框---*/
                    try {
                         progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("SDKUpdater", "展示进度框" + e.toString());
                    }
                }
            }
        }, 200L);
    }

    /**
     * Every UpdateCallback result goes through here. onResult therefore runs on the main looper
     * whichever thread produced the result, with code, message and info delivered unchanged.
     */
    private static void postResult(final int code, final String message, final PluginInstallInfo installInfo,
                                   final UpdateCallback callback) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                callback.onResult(code, message, installInfo);
            }
        });
    }

    /**
     * Data for a verified download handed to onUpdateResult; pluginId there selects which plugin
     * to install and load.
     */
    static class PluginInstallInfo {
        long id;
        String pluginId;
        String signature;
        String size;
        String url;
        int versionCode;

        PluginInstallInfo(long id, String pluginId, String signature, String size, String url, int versionCode) {
            this.id = id;
            this.pluginId = pluginId;
            this.signature = signature;
            this.size = size;
            this.url = url;
            this.versionCode = versionCode;
        }
    }

    /**
     * Codes produced in this class beyond those documented: 2 for an empty reply or a nonzero
     * ReturnCode; 3 for missing data, an id mismatch, an empty signature or a failed signature
     * check; 4 for an empty size; 5 for an empty url, an unreadable local version or a server
     * version that is not newer.
     */
    interface UpdateCallback {
        /**
         * 更新插件的处理结果
         *
         * @param code        0: 下载并校验成功
         *                    -1: 出错
         *                    其他: 无需更新或校验未通过
         * @param message     提示信息
         * @param installInfo 安装信息(更新成功[code=0]时才有)
         */
        void onResult(int code, String message, PluginInstallInfo installInfo);
    }

    /**
     * Parses the server reply and decides whether to download. parseResponse fills the fields and
     * sets skipUpdate. Whenever it sets skipUpdate to true, it has already posted a result through
     * the callback, so the caller must not post again. The getters hold server values only after
     * parseResponse returns with skipUpdate false.
     */
    static class PluginUpdateInfo {
        private String responseJson;
        /**
         * Stays false until parseResponse sets it; a caller that skips parsing would see "update
         * needed".
         */
        private boolean skipUpdate;
        private UpdateCallback callback;

        public PluginUpdateInfo(String responseJson, UpdateCallback callback) {
            this.responseJson = responseJson;
            this.callback = callback;
        }

        boolean shouldSkipUpdate() {
            return skipUpdate;
        }

        private String message;
        private long id;
        private String pluginId;
        private String signature;
        private String size;
        private String url;
        private int versionCode;
        private long fileSize;

        public String getMessage() {
            return message;
        }

        public long getId() {
            return id;
        }

        public String getPluginId() {
            return pluginId;
        }

        public String getSignature() {
            return signature;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public long getFileSize() {
            return fileSize;
        }

        /**
         * The reply nests JSON inside strings: ReturnCode, ReturnMessage and ReturnData sit at the
         * top level. ReturnData is a JSON string holding a "data" field, which is itself a JSON
         * string of plugin fields. Malformed JSON at any level throws JSONException out to
         * fetchUpdateInfo. optInt yields 0 when ReturnCode is missing, so a missing code counts as
         * success.
         */
        public PluginUpdateInfo parseResponse() throws JSONException {
            JSONObject resultJson = new JSONObject(responseJson);
            int code = resultJson.optInt("ReturnCode");
            message = resultJson.optString("ReturnMessage");
            if (code != 0) {
                postResult(2, code + "，" + message, null, callback);
                skipUpdate = true;
                return this;
            } else {
                String returnData = resultJson.optString("ReturnData");
                if (TextUtils.isEmpty(returnData)) {
                    postResult(3, code + "，" + message + "当前是最新版本", null, callback);
                    skipUpdate = true;
                    return this;
                }

                JSONObject returnDataJson = new JSONObject(returnData);
                String data = returnDataJson.optString("data");
                if (TextUtils.isEmpty(data)) {
                    postResult(3, code + "，" + message + "当前是最新版本", null, callback);
                    skipUpdate = true;
                    return this;
                }

                // Any data text containing "null" anywhere, including the bare literal null, is
                // treated as having no update.
                if (data.contains("null")) {
                    postResult(3, code + "，" + message + "当前是最新版本", null, callback);
                    skipUpdate = true;
                    return this;
                }

                JSONObject dataJson = new JSONObject(data);

                Log.i("最新插件信息不为空", dataJson.toString());

                // Missing keys come back as "" or 0. The emptiness checks below catch the string
                // fields. A missing versioncode becomes 0, which can never exceed a local version
                // read as 0 or more, so it yields no update.
                id = dataJson.optLong("id");
                pluginId = dataJson.optString("pluginid");
                signature = dataJson.optString("signature");
                size = dataJson.optString("size");
                url = dataJson.optString("url");
                versionCode = dataJson.optInt("versioncode");

                if (TextUtils.isEmpty(pluginId)) {
                    postResult(3, "pluginId 为空" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }
                // The server's id must equal the outer PluginUpdater.pluginId, which this class's
                // own pluginId field shadows; otherwise the result is code 3 and no download.
                if (!pluginId.equals(PluginUpdater.pluginId)) {
                    Log.d("SDKUpdater", "本地插件和最新插件ID不一致，检查接口是否有误," +
                            "本地插件：" + PluginUpdater.pluginId + "\n" +
                            "服务器返回插件：" + pluginId);
                    postResult(3, "当前是最新版本" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }
                if (TextUtils.isEmpty(signature)) {
                    postResult(3, "signature 为空" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }
                if (TextUtils.isEmpty(size)) {
                    postResult(4, "size 为空" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }

                // Whitespace is trimmed before parsing: a size of " 2048 " becomes 2048, while "2
                // KB" throws and posts code -1.
                fileSize = 0;
                try {
                    fileSize = Long.parseLong(size.trim());
                } catch (NumberFormatException e) {
                    postResult(-1, "文件大小格式错误", null, callback);
                    skipUpdate = true;
                    return this;
                }

                if (TextUtils.isEmpty(url)) {
                    postResult(5, "插件下载地址不合法 url" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }
                // The local version comes from the loaded-plugin map first. If the plugin is not
                // there, it is read from the installed plugin's version string, and "0" is used
                // when no info exists.
                int version = 0;
                // 获取已经初始化的插件
                HashMap<String, Integer> loadedPlugin = PluginManager.getLoadedPlugin();
                if (loadedPlugin != null && loadedPlugin.get(pluginId) != null) {
                    version = loadedPlugin.get(pluginId);
                } else {
                    // 已经安装的插件
                    PluginInfo pluginInfo = PluginManager.getPlugin(pluginId).getInfo();
                    String lastVersion = (null != pluginInfo ? pluginInfo.version : "0");
                    try {
                        version = Integer.parseInt(lastVersion);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                        postResult(5, "出了点小错误，但不影响使用。" +
                                "\n当前使用版本：0"
                                + "\n错误异常：" + e1.toString() + message, null, callback);
                        Log.i("NumberFormatException ", e1.toString());
                        skipUpdate = true;
                        return this;
                    }
                }
                Log.e("getLastPluginInfo ", "本地插件版本：" + version + "\n服务器最新版本" + versionCode);
                // Example: with local version 3, a server versioncode of 3 posts code 5 and skips,
                // while 4 leaves skipUpdate false and the download proceeds.
                if (versionCode <= version) {
                    // 插件已经为最新，不需要更新
                    postResult(5, "当前是最新版本" + message, null, callback);
                    skipUpdate = true;
                    return this;
                }
                skipUpdate = false;
                return this;
            }
        }
    }
}
