/*
 * Connects a host game to account, payment, floating-view and event-reporting features through one
 * lazily created instance. init keeps the context, saves the app id in shared preferences and
 * calls an upload endpoint. After that, login, switchAccount and pay open activities, and the
 * login and pay callbacks are kept in public static fields. The lifecycle hooks show or hide the
 * floating view and queue background or foreground events. onStop posts all queued events together
 * with common device fields as one JSON body. Most methods read mPrefs, so they depend on init
 * having run first.
 */
package com.rallerel.imgo.activity.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.ui.AutoLoginActivity;
import com.rallerel.imgo.activity.account.ui.PayCenterActivity;
import com.rallerel.imgo.activity.actioncenter.diy.FloatViewWidget;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.sdk.interfac.ExitCallBack;
import com.rallerel.imgo.activity.sdk.interfac.IBaseSDK;
import com.rallerel.imgo.activity.sdk.interfac.InitCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LoginCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LogoutCallBack;
import com.rallerel.imgo.activity.sdk.interfac.PayCallBack;
import com.rallerel.imgo.activity.sdk.interfac.ReportInterface;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MacUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;
import com.rallerel.mg.sdk.utils.MGFloatViewManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HunanTVSDK implements IBaseSDK, ReportInterface {
    private static HunanTVSDK mInstance = null;
    /**
     * Each login or pay call replaces these callbacks, and onDestory sets both to null.
     */
    public static LoginCallBack mLoginCallBack = null;//登录回调
    public static PayCallBack mPayCallBack = null;//支付回调

    /**
     * 初始化是否成功标志
     */
    private boolean isInitSuccess = false;
    /**
     * sharedPreferences管理类
     */
    private MySharedPreferences mPrefs = null;
    /**
     * Filled by addActivity and emptied by popAllDialog. getInstance creates it, so addActivity or
     * popAllDialog called before getInstance would dereference null.
     */
    public static ArrayList<BaseActivity> mActivityManager = null;
    private AlertDialog dialog;//关闭弹框
    public static String SCREEN_ORIENTATION = "";
    /**
     * Holds the context from the latest init. getCommonJSONParams and the no-argument float view
     * methods use it, and onDestory sets it to null.
     */
    private static Context mContext = null;
    public static String WXAPP_ID = null;
    public static String WXAPP_SECRET = null;
    /**
     * Events wait here, each stamped by a report method, until a reportGameInfo post succeeds.
     */
    public List<ReportInfo> list_report = new ArrayList<ReportInfo>();


    private HunanTVSDK() {
    }

    /**
     * 获取HunanTVSDK实例
     *
     * @return 返回HunanTVSDK实例
     */
    public static HunanTVSDK getInstance() {
        // The first call creates the instance and the activity list together, and later calls
        // return that same instance.
        if (mInstance == null) {
            mInstance = new HunanTVSDK();
            mActivityManager = new ArrayList<>();
        }
        return mInstance;
    }


    /**
     * 传入Wechat参数方法
     *
     * @param wx_appId     Wechat appid
     * @param wx_appSecret Wechat appsecret
     */
    public void setWxAPPId(String wx_appId, String wx_appSecret) {
        // If either value is null, both earlier values stay as they were.
        if (wx_appId == null || wx_appSecret == null) {
            return;
        }
        WXAPP_ID = wx_appId;
        WXAPP_SECRET = wx_appSecret;
    }


    @Override
    public void init(Context context, String appid, final InitCallBack callBack) {
        mContext = context;
        // The flag is set before the checks run, and it is true only for a non-null context and a
        // non-empty appid.
        isInitSuccess = context != null && !TextUtils.isEmpty(appid);
        // Failure codes: 1 means no context and 2 means an empty appid.
        if (context == null) {
            callBack.initFaile(1);
            return;
        } else if (TextUtils.isEmpty(appid)) {
            callBack.initFaile(2);
            return;
        }
        // The app id is saved before any network step, so it stays stored even when a later step
        // fails.
        mPrefs = new MySharedPreferences(context);
        mPrefs.setAppId(appid);
        if (mPrefs == null) {
            callBack.initFaile(3);
            return;
        } else if (TextUtils.isEmpty(mPrefs.getAppId())) {
            callBack.initFaile(4);
            return;
        } else if (!isInitSuccess || TextUtils.isEmpty(mPrefs.getAppId())) {
            callBack.initFaile(6);
            return;
        } else {
            // Without a network connection only a toast appears, and the callback gets neither
            // success nor failure.
            if (!AndroidTools.isNetworkConnected(context)) {
                Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
                return;
            }
            String url = "";
            // The first init uses the upload URL. A successful reply clears firstLogin, so later
            // inits use the reserve URL.
            if (mPrefs.getFirstLogin()) {
                url = RequestUrlBuild.getUrl_upload();
            } else {
                url = RequestUrlBuild.getUrl_upload_reserve();
            }
            Map<String, Object> parms = new HashMap<String, Object>();
            // The request runs asynchronously: initSuccess comes only from a server success, and
            // any request failure reports code 5.
            new NetWorkManager(context, "", url, parms, new DataResponceListener() {
                @Override
                public void onSuccess(JsonObject dataInfo) {
                    mPrefs.setFirstLogin(false);
                    callBack.initSuccess();
                }

                @Override
                public void onFailed(String throwable) {
                    callBack.initFaile(5);
                }
            });

        }
    }

    /**
     * This overload takes no callback and makes no network call, and it marks init successful
     * without checking its arguments.
     */
    @Override
    public void init(Context context, String appid) {
        mContext = context;
        isInitSuccess = true;
        mPrefs = new MySharedPreferences(context);
        mPrefs.setAppId(appid);
    }

    @Override
    public void login(Context context, LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
        mLoginCallBack = loginCallBack;
        // Without a successful init, login fails with Constants.INIT_FAILED. Otherwise a saved
        // login state opens AutoLoginActivity, and none opens MGTVLoginActivity.
        if (!isInitSuccess) {
            loginCallBack.loginFailed(Constants.INIT_FAILED, "初始化失败");
        } else if (mPrefs.getIsLogin()) {
            Intent intent = new Intent(context, AutoLoginActivity.class);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, MGTVLoginActivity.class));
        }
    }

    public void setScreenOrientation(String str) {
        SCREEN_ORIENTATION = str;
    }

    public void exit(final Activity context, final ExitCallBack exitCallBack) {
        // The floating view is removed before the confirm dialog; the cancel button puts it back.
        FloatViewWidget.getInstance().removeFloatView(context);
        showDialog(context, exitCallBack);
    }

    private void showDialog(final Activity context, final ExitCallBack exitCallBack) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            // Confirm finishes the given activity without calling exitCallBack. Cancel restores
            // the floating view and calls exitCancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("确认退出？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FloatViewWidget.getInstance().addFloatView(context);
                    exitCallBack.exitCancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void logout(Context context, final LogoutCallBack logoutCallBack) {
        // Sends the stored ticket to the account endpoint. The TreeMap keeps the parameters sorted
        // by key.
        String operation = "tvLogout";
        String url = RequestUrlBuild.getUrl_account();
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("ticket", mPrefs.getTiket());
        new NetWorkManager(context, operation, url, params, new DataResponceListener() {
            @Override
            public void onSuccess(JsonObject dataInfo) {
                // Runs only after the server confirms: it calls setExitSys, hides the floating
                // view and then notifies the caller.
                mPrefs.setExitSys();
                closeFloatView();
                logoutCallBack.logoutSuccess();
            }

            @Override
            public void onFailed(String throwable) {
                // Every server failure reaches the caller as code -1 together with the failure
                // message.
                int code = -1;
                logoutCallBack.logoutFailed(code, throwable);
            }
        });
    }

    @Override
    public void switchAccount(Context context) {
        // When not logged in, only a toast is shown and no activity starts.
        if (!mPrefs.getIsLogin()) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, MGTVLoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void pay(Context context, PaymentInfo paymentInfo, PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
        Intent intent = new Intent(context, com.rallerel.imgo.activity.account.ui.PayCenterActivity.class);
        intent.putExtra("paymentInfo", paymentInfo);
        context.startActivity(intent);
    }

    @Override
    public void payForAlone(Context context, PaymentInfo paymentInfo, PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
        Intent intent = new Intent(context, com.rallerel.imgo.activity.account.ui.PayCenterActivity.class);
        intent.putExtra("paymentInfo", paymentInfo);
        context.startActivity(intent);
    }

    public void showFloatView() {
        // The no-argument versions cast mContext to Activity, so they need init to have received
        // an Activity. After onDestory, mContext is null.
        MGFloatViewManager.getInstance((Activity) mContext).show();
    }

    public void showFloatView(Context context) {
        MGFloatViewManager.getInstance(context).show();
    }

    public void closeFloatView() {
        MGFloatViewManager.getInstance((Activity) mContext).hide();
    }

    public void closeFloatView(Context context) {
        MGFloatViewManager.getInstance(context).hide();
    }

    public void destroyFloatView(Context context) {
        MGFloatViewManager.getInstance(context).destroyFloatView();
    }

    @Override
    public void onResume(Context context) {
        // On resume the floating view shows only when the user is logged in and the user-info flag
        // is set; onDestory clears that flag.
        if (mPrefs != null && mPrefs.getIsLogin() && mPrefs.getUserInfoSucess()) {
            showFloatView(context);
        }

    }

    @Override
    public void onRestart(Context context) {
        ReportInfo reportInfo = new ReportInfo();
        // Type 1 marks a return to the foreground, and onStop queues type 0 for going to the
        // background.
        reportInfo.type = 1;
        reportBackGround(reportInfo);
    }

    @Override
    public void onPause(Context context) {
        closeFloatView();
    }

    @Override
    public void onStop(Context context) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.type = 0;
        reportBackGround(reportInfo);
        // The background event is queued first, so the post that follows includes it with
        // everything queued earlier.
        reportGameInfo();
    }

    @Override
    public void onDestory(Context context) {
        // Clears the user-info flag, destroys the floating view and drops the context and both
        // callbacks.
        mPrefs.setUserInfoSucess(false);
        destroyFloatView(context);
        mContext = null;
        mLoginCallBack = null;
        mPayCallBack = null;
    }

    public static void popAllDialog() {
        // Finishes each registered activity in order, then empties the list so none is finished
        // twice.
        for (int i = 0; i < mActivityManager.size(); i++) {
            BaseActivity baseActivity = mActivityManager.get(i);
            baseActivity.finish();
        }
        mActivityManager.clear();
    }

    public static void addActivity(BaseActivity baseActivity) {
        // An activity that is already registered is not added again.
        if (!mActivityManager.contains(baseActivity)) {
            mActivityManager.add(baseActivity);
        }
    }

    /**
     * 上报数据
     */
    public void reportGameInfo() {
        // Body shape: {"base": common device fields, "events": every queued ReportInfo}, posted as
        // UTF-8 JSON. Once the post succeeds, the events it carried leave the queue.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams parm = new RequestParams();
        parm.addHeader("Content-type", "application/json");

        JSONObject o = new JSONObject();
        Gson gson = new Gson();
        // Gson output is parsed again into org.json types, so base and events nest as a JSON
        // object and array rather than as strings.
        String base = gson.toJson(getCommonJSONParams());
        String events = gson.toJson(list_report);
        // The snapshot means events queued while the request is in flight stay queued. ReportInfo
        // does not override equals, so removeAll drops exactly the sent objects.
        final List<ReportInfo> sent = new ArrayList<ReportInfo>(list_report);
        try {
            JSONObject o1 = new JSONObject(base);
            JSONArray a1 = new JSONArray(events);
            o.put("base", o1);
            o.put("events", a1);

            String url = "https://report.example/g";
            StringEntity se = new StringEntity(o.toString(), "UTF-8");
            parm.setBodyEntity(se);
            System.out.println("=========o.toString()：" + o.toString());
            httpUtils.send(HttpRequest.HttpMethod.POST, url, parm, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("===onFailure=====" + msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("===onSuccess=====" + responseInfo.result);
                            list_report.removeAll(sent);
                        }
                    }

            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the shared "base" fields. cid and dtype are fixed at "mgtvmob" and 2, and the other
     * fields come from preferences, the context, Build and the helper utilities.
     */
    public Map<String, Object> getCommonJSONParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", mPrefs.getAppId());
        params.put("cid", "mgtvmob");
        params.put("did", DeviceUtils.getDeviceId(mContext));
        params.put("dtype", Integer.valueOf(2));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("gv", AndroidTools.getVersionName(mContext));
        params.put("sv", Constants.sdkVersion);
        params.put("ip", AndroidTools.getLocalIpAddress(mContext));
        params.put("mac", MacUtils.getMac());
        return params;
    }


    /**
     * 上报充值记录
     *
     * @param reportInfo
     */
    @Override
    public void reportCoins(ReportInfo reportInfo) {
        // A null reportInfo is ignored. Otherwise the event becomes "wealth" and the uid comes
        // from the stored user info.
        if (reportInfo != null) {
            reportInfo.event = "wealth";
            // The time is in whole seconds: for example, 12,999 ms divided by 1000 gives 12.
            reportInfo.time = System.currentTimeMillis() / 1000L;
            reportInfo.uid = mPrefs.getUserInfo().getUuid();
            // If list_report is null, a new list is made first, so the event is still queued.
            if (list_report != null) {
                list_report.add(reportInfo);
            } else {
                list_report = new ArrayList<ReportInfo>();
                list_report.add(reportInfo);
            }

        }
    }

    /**
     * 上报道具操作记录
     *
     * @param reportInfo
     */
    @Override
    public void reportTools(ReportInfo reportInfo) {
        if (reportInfo != null) {
            // Works like reportCoins, but labels the event "consume".
            reportInfo.event = "consume";
            reportInfo.time = System.currentTimeMillis() / 1000L;
            reportInfo.uid = mPrefs.getUserInfo().getUuid();
            if (list_report != null) {
                list_report.add(reportInfo);
            } else {
                list_report = new ArrayList<ReportInfo>();
                list_report.add(reportInfo);
            }
        }

    }

    /**
     * 上报切换后台操作记录
     *
     * @param reportInfo
     */
    @Override
    public void reportBackGround(ReportInfo reportInfo) {
        if (reportInfo != null) {
            // Labels the event "open". The caller sets type, as onRestart and onStop do.
            reportInfo.event = "open";
            reportInfo.time = System.currentTimeMillis() / 1000L;
            reportInfo.uid = mPrefs.getUserInfo().getUuid();
            if (list_report != null) {
                list_report.add(reportInfo);
            } else {
                list_report = new ArrayList<ReportInfo>();
                list_report.add(reportInfo);
            }
        }
    }
}
