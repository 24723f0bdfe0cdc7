/*
 * Implements the IThirdPlatform contract for QQ login through the Tencent SDK; paying does
 * nothing. toLogin starts the SDK login, and the result reaches loginListener either directly or
 * through onActivityResult. The token, expiry and openid from that result are sent to the account
 * endpoint as a "qqLogin" request. When the reply carries user info, the adapter closes open
 * dialogs and activities. It then either stores the new session and calls
 * HunanTVSDK.mLoginCallBack, or, in bind mode, sends a second "bindQQAccount" request and stores
 * the session only if that succeeds.
 */
package com.rallerel.imgo.activity.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.interfac.IThirdPlatform;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.imgo.activity.utils.Tools;
import com.rallerel.mg.sdk.utils.MGActivityManager;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAdapter implements IThirdPlatform {

    /**
     * App id passed to Tencent.createInstance; it is used only the first time initSDK creates the
     * shared instance.
     */
    private static final String QQ_APPID = "YOUR_QQ_APP_ID";
    /**
     * Shared by every adapter instance and created lazily by initSDK. toLogin and loginOut
     * dereference it, so initSDK must run before either of them.
     */
    private static Tencent mTencent = null;
    private MySharedPreferences mPrefs = null;
    private Context mContext = null;
    /**
     * Chooses the path after the server login: false stores the session directly, true runs the
     * bind request first.
     */
    private boolean isBind = false;

    public QQAdapter(Context context) {
        mContext = context;
        mPrefs = new MySharedPreferences(mContext);
    }

    /**
     * Only this constructor can turn bind mode on.
     */
    public QQAdapter(Context context, boolean isBind) {
        mContext = context;
        this.isBind = isBind;
        mPrefs = new MySharedPreferences(mContext);
    }

    @Override
    public void initSDK() {
        // A later adapter built with another context reuses the instance created with the first
        // context.
        if (mTencent == null) {
        	mTencent = Tencent.createInstance(QQ_APPID, mContext);
        }
    }

    @Override
    public void toLogin() {
        // The context must be an Activity; the "all" scope string is passed to the SDK unchanged.
        mTencent.login((Activity) mContext, "all", loginListener);
    }

    @Override
    public void toPay(PaymentInfo paymentInfo) {

    }

    @Override
    public void loginOut() {
        mTencent.logout(mContext);
    }

    /**
     * Results that pass BaseUiListener's null and empty checks reach doComplete, which hands the
     * JSON to initOpenidAndToken.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            System.out.println("========initOpenidAndToken==========");
            initOpenidAndToken(values);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only these two request codes are forwarded to the SDK, which then calls loginListener;
        // results for any other code are ignored.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    loginListener);
        }
    }

    /**
     * Reads access_token, expires_in and openid. If any of them is missing, getString throws and
     * the empty catch swallows it, so neither the server login nor the token setup runs.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        System.out.println("========initOpenidAndToken==========");
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The server login is sent before the non-empty check below, so it runs even when one
            // of the values is an empty string.
            qqLogin(jsonObject);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                // Stores the token and openid on the shared Tencent instance so that getuserInfo
                // can build its request from getQQToken.
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);

                getuserInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the QQ profile with the token set just before; the reply goes to getQQinfoListener.
     */
    private void getuserInfo() {
        UserInfo mInfo = new UserInfo(mContext, mTencent.getQQToken());
        mInfo.getUserInfo(getQQinfoListener);
    }

    private IUiListener getQQinfoListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject object = (JSONObject) response;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCancel() {

        }
    };

    private void qqLogin(JSONObject jsonObject) {
        String operation = "qqLogin";
        String url = RequestUrlBuild.getUrl_account();
        // A HashMap here, so the parameter order is not fixed, unlike the TreeMap used by the bind
        // request.
        HashMap<String, Object> parms = new HashMap<String, Object>();
        parms.put("rtype", "qq");
        // isBind is sent as the string "true" and is left out entirely when bind mode is off.
        if (isBind) {
            parms.put("isBind", "true");
        }
        try {
            String token = jsonObject.getString("access_token");
            // expires_in is read with getInt, which accepts a number or a numeric string. All
            // three reads come before any put, so a missing key prints the JSONException and the
            // request goes out with only rtype and, in bind mode, isBind.
            int expires = jsonObject.getInt("expires_in");
            String openId = jsonObject.getString("openid");
            parms.put("access_token", token);
            parms.put("openid", openId);
            parms.put("expires_time", expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetWorkManager(mContext, operation, url, parms,
                new DataResponceListener() {
                    @Override
                    public void onSuccess(JsonObject dataInfo) {
                        System.out
                                .println("===========================login");
                        String ticket = dataInfo.get("ticket").getAsString();
                        // A reply without "userinfo" counts as a login failure: it clears the
                        // stored success flag and reports LOGIN_FAILED.
                        JsonElement je = dataInfo.get("userinfo");
                        if (je != null) {
                            com.rallerel.imgo.activity.sdk.bean.UserInfo userInfo = new Gson().fromJson(je,
                                    com.rallerel.imgo.activity.sdk.bean.UserInfo.class);
                            // Every SDK dialog and tracked activity is closed before either path
                            // continues, including the bind path, whose outcome is shown only as a
                            // toast.
                            HunanTVSDK.popAllDialog();
                            MGActivityManager.getInstance().finishAllActivity();
                            if (isBind) {
                                bind(ticket, userInfo);
                            } else {
                                // The ticket is copied into the user info before saving, so the
                                // stored object and the separate ticket preference match.
                                userInfo.setTicket(ticket);
                                mPrefs.setThirdId(userInfo.getThirdId());
                                mPrefs.setTiket(ticket);
                                mPrefs.setUserInfo(userInfo);
                                mPrefs.setUserNumber(userInfo.getUuid());
                                mPrefs.setUserInfoSucess(true);
                                mPrefs.setLocalAccount(userInfo.getLoginaccount());
                                if (HunanTVSDK.mLoginCallBack != null) {
                                    HunanTVSDK.mLoginCallBack
                                            .loginSuccess(userInfo);
                                }
                            }
                        } else {
                            mPrefs.setUserInfoSucess(false);
                            if (HunanTVSDK.mLoginCallBack != null) {
                                HunanTVSDK.mLoginCallBack.loginFailed(
                                        Constants.LOGIN_FAILED, "获取用户信息失败");
                            }
                        }
                    }

                    // Links the QQ account to the stored visitor id through a second request. The
                    // session preferences are written only when this request succeeds, so a failed
                    // bind leaves the previously stored login in place. Neither outcome calls
                    // mLoginCallBack.
                    private void bind(final String ticket, final com.rallerel.imgo.activity.sdk.bean.UserInfo userInfo) {
                        String url = RequestUrlBuild.getUrl_account();
                        String operation = "bindQQAccount";
                        Map<String, Object> parms = new TreeMap<String, Object>();
                        parms.put("visitorId", mPrefs.getVistorId());
                        if (userInfo != null) {
                            parms.put("uuid", userInfo.getUuid());
                        }
                        parms.put("loginAccount", userInfo.getLoginaccount());
                        System.out.println("=====bind====parms:"
                                + parms.toString());
                        new NetWorkManager(mContext, operation, url, parms,
                                new DataResponceListener() {
                                    @Override
                                    public void onSuccess(JsonObject dataInfo) {
                                        System.out.println("=====onSuccess");
                                        mPrefs.setThirdId(userInfo.getThirdId());
                                        mPrefs.setTiket(ticket);
                                        mPrefs.setUserInfo(userInfo);
                                        mPrefs.setUserNumber(userInfo.getUuid());
                                        mPrefs.setUserInfoSucess(true);
                                        mPrefs.setLocalAccount(userInfo.getLoginaccount());
                                        // Inflates the custom toast layout by resource name
                                        // through CusRes. The layout must contain a view with the
                                        // id rallerel_toast_text for the text to be set.
                                        LayoutInflater inflate = (LayoutInflater) mContext
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View toastRoot = inflate
                                                .inflate(
                                                        CusRes
                                                                .getIns()
                                                                .getResLayoutId(
                                                                        "rallerel_toast"),
                                                        null);
                                        TextView toastText = (TextView) toastRoot
                                                .findViewById(CusRes
                                                        .getIns()
                                                        .getResViewID(
                                                                "rallerel_toast_text"));
                                        Toast toast = new Toast(mContext);
                                        toast.setDuration(Toast.LENGTH_LONG);
                                        toastText.setText("恭喜您成功绑定QQ账号!!!");
                                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                                0, 0);
                                        toast.setView(toastRoot);
                                        toast.show();
                                    }

                                    @Override
                                    public void onFailed(String throwable) {
                                        System.out.println("=====bind====throwable:"
                                                + throwable);
                                        LayoutInflater inflate = (LayoutInflater) mContext
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View toastRoot = inflate
                                                .inflate(
                                                        CusRes
                                                                .getIns()
                                                                .getResLayoutId(
                                                                        "rallerel_toast"),
                                                        null);
                                        TextView toastText = (TextView) toastRoot
                                                .findViewById(CusRes
                                                        .getIns()
                                                        .getResViewID(
                                                                "rallerel_toast_text"));
                                        Toast toast = new Toast(mContext);
                                        toast.setDuration(Toast.LENGTH_LONG);
                                        // Shows the failure message received from the request as
                                        // it is.
                                        toastText.setText(throwable);
                                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                                0, 0);
                                        toast.setView(toastRoot);
                                        toast.show();
                                    }
                                });
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A failed server login clears the success flag and reports LOGIN_FAILED
                        // through mLoginCallBack when one is registered.
                        mPrefs.setUserInfoSucess(false);
                        if (HunanTVSDK.mLoginCallBack != null) {
                            HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED,
                                    "获取用户信息失败");
                        }
                    }
                });
    }

    /**
     * Base SDK listener that screens out empty results before calling doComplete; doComplete does
     * nothing unless a subclass overrides it.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Tools.showToast(mContext,
                        "返回为空,登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // A JSON object with no keys is rejected with the same toast as a null response.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Tools.showToast(mContext,
                        "返回为空,登录失败");
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // SDK errors report LOGIN_FAILED to mLoginCallBack when one is registered.
            if (HunanTVSDK.mLoginCallBack != null) {
                HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "QQ登录失败");
            }
        }

        @Override
        public void onCancel() {
            // A cancelled login only shows a toast; no callback is made.
            Tools.showToast(mContext, "取消登录");
        }

    }

}
