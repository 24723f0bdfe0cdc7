/*
 * Presents the login-method chooser: Mango account login, registration, QQ and WeChat through
 * ThridPlatformManager, visitor login, and cancel. Visitor login chains two server calls:
 * visitorLogin returns a ticket and user info, then findVisitor reports whether that visitor id is
 * tied to a Mango uuid or a QQ uuid, and the result either completes the login here or routes to
 * VisitorChooseActivity. Outcomes go to HunanTVSDK.mLoginCallBack, and login state is saved in
 * mPrefs. On create a separate request decides whether the WeChat entry stays visible, and
 * activity results are forwarded to the third-party manager because it holds the adapter chosen in
 * onClick.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.adapter.QQAdapter;
import com.rallerel.imgo.activity.account.adapter.ThridPlatformManager;
import com.rallerel.imgo.activity.account.adapter.WXAdapter;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.base.diy.ToastUtils;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.imgo.activity.utils.VersionDes;
import com.rallerel.mg.sdk.activity.MGLoginActivity;
import com.rallerel.mg.sdk.activity.MGRegisterActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginChooseActivity extends BaseDialogActivity {

    private static final String TAG = "LoginChooseActivity";

    private View mMangoLl = null;    //芒果账号

    private View mQQLl = null;      //腾讯qq账号

    private View mWeiXinLl = null;//腾讯微信账号

    private View mWxLl = null;

    /**
     * Holds whichever QQ or WeChat adapter was picked last; the same instance receives the
     * forwarded onActivityResult.
     */
    private ThridPlatformManager mThridPlatformManager = null;   //第三方平台管理器

    private TextView mRegiser = null;   //注册下划线

    private View mCancel = null;    //取消

    private TextView visitor_btn;     //游客登录按钮

    private TextView mTextView_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CusRes.getIns().getResLayoutId("rallerel_login_choose"));
        setDialogParam();
        // Fetched before initView so the click handlers and onActivityResult always find it set.
        mThridPlatformManager = ThridPlatformManager.getInstance();
        // Registers this activity with HunanTVSDK; the visitor flow below later calls
        // HunanTVSDK.popAllDialog.
        HunanTVSDK.addActivity(this);
        initView();
    }

    private void initView() {
        mMangoLl = findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_mango_ll"));
        mQQLl = findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_qq_ll"));
        mWeiXinLl = findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_weixin_ll"));
        mWxLl = findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_wx_ll"));
        mRegiser = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_register"));
        mCancel = findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_cancel"));
        visitor_btn = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_login_visitor_btn"));
        mTextView_version = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_login_visitor_version"));

        mTextView_version.setText(VersionDes.VERSION_DES);

        SpannableString spannableString = new SpannableString("注册");
        // The orange span covers only the first SpannableString, so just "注册" is coloured and the
        // appended "芒果tv账号" keeps the default colour.
        spannableString.setSpan(new ForegroundColorSpan(CusRes.getIns().getResColor("orange")), 0,
                spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString spannableString2 = new SpannableString("芒果tv账号");
        mRegiser.append(spannableString);
        mRegiser.append(spannableString2);

        // Every clickable view shares this activity as listener; onClick tells them apart by view
        // id.
        mMangoLl.setOnClickListener(this);
        mQQLl.setOnClickListener(this);
        mWeiXinLl.setOnClickListener(this);
        mWxLl.setOnClickListener(this);
        mRegiser.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        visitor_btn.setOnClickListener(this);

        //加入配置项  是否展示微信
        mWeiXinLl.setVisibility(View.VISIBLE);


        // setFlags replaces all paint flags, which is why anti-aliasing is switched back on in the
        // next line.
        mRegiser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegiser.getPaint().setAntiAlias(true);//抗锯齿

        // The request is asynchronous, so the WeChat entry first shows as VISIBLE and may be
        // hidden once the server answers.
        getSupportWXLogin(LoginChooseActivity.this);

    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name on each click and compared in order, since the
        // layout is looked up through CusRes rather than fixed constants.
        int id = v.getId();

        if (id == CusRes.getIns().getResViewID("rallerel_login_choose_mango_ll")) {   //跳转芒果登录
            goActivity(MGLoginActivity.class);

        } else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_qq_ll")) {   //QQ登录
            // A new adapter replaces the previous one on every click and is set before toLogin, so
            // the login runs for the platform just chosen.
            mThridPlatformManager.setThridPlatformAdapter(new QQAdapter(this));
            mThridPlatformManager.toLogin();

        } else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_weixin_ll")) {     //微信登录
            mThridPlatformManager.setThridPlatformAdapter(new WXAdapter(this));
            mThridPlatformManager.toLogin();

        } else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_wx_ll")) {      //暂无
        } else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_register")) {   //用户注册

            goActivity(MGRegisterActivity.class);

        } else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_cancel")) {     //取消操作
            // The cancel is reported before finish; the null check covers a host that registered
            // no login callback.
            if (HunanTVSDK.mLoginCallBack != null) {
                HunanTVSDK.mLoginCallBack.loginCancel();

            }
            finish();

        }else if(id ==CusRes.getIns().getResViewID("rallerel_login_visitor_btn")){

            //游客登录按钮

            String deviceId = DeviceUtils.getDeviceId(this);
            // With an empty device id the click does nothing; the id itself is not sent, the
            // request uses the stored visitor id instead.
            if (!TextUtils.isEmpty(deviceId)) {
                // Offline, a toast is shown and no request is made.
                if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
                    //无网络连接
                    Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();

                } else {
                    final String operation = "visitorLogin";
                    String url = RequestUrlBuild.getUrl_account();
                    // TreeMap keeps the request parameters ordered by key.
                    Map<String, Object> params = new TreeMap<String, Object>();
                    params.put("visitorId", mPrefs.getVistorId());
                    new NetWorkManager(this, operation, url, params, new DataResponceListener() {

                        @Override
                        public void onSuccess(JsonObject dataInfo) {
                            // The ticket is saved before userinfo is checked, so it stays stored
                            // even when the branch below reports failure.
                            final String ticket = dataInfo.get("ticket").getAsString();
                            mPrefs.setTiket(ticket);
                            JsonElement userinfoJson = dataInfo.get("userinfo");
                            if (userinfoJson != null) {
                                // Saved to the field and also passed on to checkBind, whose
                                // parameter of the same name hides the field inside it.
                                userInfo = new Gson().fromJson(userinfoJson, UserInfo.class);
                                // The uuid returned by the server replaces the stored visitor id,
                                // so findVisitor and later visitor logins send it.
                                mPrefs.setVistorId(userInfo.getUuid());
                                /**
                                 * 游客登录成功后调用findVisitor接口
                                 * 判断过去是否有绑定芒果或qq帐号
                                 * 从而决定游客登录后跳转到哪个页面
                                 */
                                checkBind(ticket, userInfo);


                            } else {   //登录没有成功
                                // A response without userinfo is treated as a failed login.
                                mPrefs.setUserInfoSucess(false);
                                //弹出提示框
                                if (HunanTVSDK.mLoginCallBack != null) {

                                    HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
                                }

                            }

                        }

                        //判断游客登录后 该帐号是否绑定芒果或qq帐号
                        private void checkBind(final String ticket, final UserInfo userInfo) {
                            // Uses the visitor id that was just overwritten with the returned
                            // uuid.
                            final String operation = "findVisitor";
                            String url = RequestUrlBuild.getUrl_account();
                            Map<String, Object> params = new TreeMap<String, Object>();
                            params.put("visitorId", mPrefs.getVistorId());
                            new NetWorkManager(LoginChooseActivity.this, operation, url, params, new DataResponceListener() {
                                @Override
                                public void onSuccess(JsonObject dataInfo) {
                                    System.out.println("========================datainfo:"+dataInfo.toString());
                                    // Missing fields default to empty, so absent and empty values
                                    // fall into the same branch below; for example, a response
                                    // with only qqUuid set selects the QQ-only branch.
                                    String uuid ="";
                                    if(dataInfo.get("uuid")!=null){
                                        uuid=dataInfo.get("uuid").getAsString();
                                    }
                                    String qqUuid="";
                                    if(dataInfo.get("qqUuid")!=null){
                                        qqUuid=dataInfo.get("qqUuid").getAsString();
                                    }
                                    /**
                                     * uuid表示芒果用户id,qquuid表示qq用户id,都为空表示其既没有绑定芒果也没有绑定qq帐号
                                     */
                                    if (TextUtils.isEmpty(uuid)&&TextUtils.isEmpty(qqUuid)) {//既没有绑定芒果也没有绑定qq帐号
                                        // No binding at all: the login completes here as a plain
                                        // visitor, saving number, visitor id, user info with its
                                        // ticket attached, the success flag and the local account.
                                        mPrefs.setUserNumber(userInfo.getUuid());
                                        //记录游客UUID 以备后用
                                        mPrefs.setVistorId(userInfo.getUuid());
                                        userInfo.setTicket(ticket);
                                        mPrefs.setUserInfo(userInfo);
                                        mPrefs.setUserInfoSucess(true);

                                        mPrefs.setLocalAccount(userInfo.getLoginaccount());


                                        // The last visitor-login day decides which prompt is
                                        // shown; it is read before being overwritten with today's
                                        // value.
                                        String time = mPrefs.getTime();

                                        // With no stored day, the first visitor login shows the
                                        // toast and records today in yyyy-MM-dd form.
                                        if (TextUtils.isEmpty(time)) {
                                            ToastUtils.showToast(LoginChooseActivity.this, "正在使用游客账号登录，可在用户中心完善账号信息。");
                                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            String date = sDateFormat.format(new Date());

                                            mPrefs.setTime(date);
                                        } else {

                                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            String date = sDateFormat.format(new Date());

                                            mPrefs.setTime(date);

                                            // A stored day that differs from today shows the toast
                                            // again; a second visitor login on the same day opens
                                            // the bind prompt DialogActivity instead.
                                            if (!time.equals(date)) {
                                                ToastUtils.showToast(LoginChooseActivity.this, "正在使用游客账号登录，可在用户中心完善账号信息。");
                                            } else {
                                                goActivity(DialogActivity.class);
                                            }

                                        }

                                        // Registered dialogs are dismissed before the host hears
                                        // of the success.
                                        HunanTVSDK.popAllDialog();
                                        if (HunanTVSDK.mLoginCallBack != null && userInfo != null) {
                                            HunanTVSDK.mLoginCallBack.loginSuccess(userInfo);
                                        }


                                    } else if (!TextUtils.isEmpty(uuid)&&TextUtils.isEmpty(qqUuid)) {//只绑定了芒果帐号   直接跳转到芒果登陆页面
                                        //直接跳转到芒果登录
                                        HunanTVSDK.popAllDialog();
                                        // Mango binding only: VisitorChooseActivity is opened with
                                        // login set to "tv".
                                        Intent intent = new Intent(LoginChooseActivity.this, VisitorChooseActivity.class);
                                        intent.putExtra("login", "tv");
                                        goActivity(intent);

                                    } else if (TextUtils.isEmpty(uuid)&&!TextUtils.isEmpty(qqUuid)) {//只绑定了QQ帐号     直接跳转到qq登陆页面
                                        HunanTVSDK.popAllDialog();
                                        Intent intent = new Intent(LoginChooseActivity.this, VisitorChooseActivity.class);
                                        // QQ binding only: the extra is "qq".
                                        intent.putExtra("login", "qq");
                                        goActivity(intent);

                                    } else if (!TextUtils.isEmpty(uuid)&&!TextUtils.isEmpty(qqUuid)) {//芒果QQ都绑定了   进入选择登录弹窗页面
                                        HunanTVSDK.popAllDialog();
                                        // Both bindings present: no extra is passed. The four
                                        // conditions cover every empty/non-empty combination, so
                                        // exactly one branch runs.
                                        Intent intent = new Intent(LoginChooseActivity.this, VisitorChooseActivity.class);
                                        goActivity(intent);
                                    }

                                }

                                @Override
                                public void onFailed(String throwable) {
                                    // A findVisitor failure reports the login as failed.
                                    System.out.println("========================throwable:"+throwable);
                                    // The ticket and visitor id saved in the first step remain
                                    // stored after this failure.
                                    if (HunanTVSDK.mLoginCallBack != null) {
                                        HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(String throwable) {
                            // A failed visitorLogin request clears the saved success flag before
                            // the failure is reported.
                            mPrefs.setUserInfoSucess(false);
                            //弹出提示框
                            if (HunanTVSDK.mLoginCallBack != null) {

                                HunanTVSDK.mLoginCallBack.loginFailed(Constants.LOGIN_FAILED, "获取用户信息失败");
                            }

                        }
                    });

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as a cancel, then passed to super so the default key handling still
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (HunanTVSDK.mLoginCallBack != null) {
                HunanTVSDK.mLoginCallBack.loginCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the QQ or WeChat adapter set in onClick receives the platform's
        // login result.
        mThridPlatformManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getSupportWXLogin(Context context) {
        // Only used to read the appId sent with the request.
        final MySharedPreferences myPre = new MySharedPreferences(context);

        HttpUtils httpUtils = new HttpUtils();

        String url = RequestUrlBuild.getUrl_supportwx();

        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("appId", myPre.getAppId());

        // A failed request is ignored, leaving the WeChat entry visible as initView set it.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty or missing body changes nothing.
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }

                Log.i(TAG, responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    JSONArray ja = jo.optJSONArray("data");
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject entry = ja.optJSONObject(i);
                            if (entry != null) {
                                String type = entry.optString("type");
                                // Only entries whose type is "3" affect the WeChat entry; other
                                // entries are skipped.
                                if (type != null && type.equals("3")) {
                                    String status = entry.optString("status");
                                    //1  显示  2不显示
                                    if (status.equals("1")) {
                                        mWeiXinLl.setVisibility(View.VISIBLE);
                                    }
                                    if (status.equals("2")) {
                                        mWeiXinLl.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // Malformed JSON is only printed, so the entry keeps its current visibility.
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Set by a successful visitorLogin response; it stays null until then.
     */
    UserInfo userInfo;
}
