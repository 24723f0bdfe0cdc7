/*
 * Shows the wait screen after a password-reset mail is sent. It reads the mail address from the
 * launching intent and runs a 120-second countdown in a text view. The countdown is driven by a
 * Handler that re-posts itself every second. The user can open the mail provider's web page, and a
 * new reset mail is requested only after the countdown reaches zero. The field count is shared by
 * the Handler, the one-shot timer task and the resend check. onDestroy drops pending messages so
 * the countdown chain ends with the activity.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.base.diy.ToastUtils;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.utils.MGActivityManager;
import com.rallerel.mg.sdk.utils.MGUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮箱发送类
 *
 */
public class MGTVMailResetActivity extends BaseActivity
{
    /**
     * Text view that shows the running countdown and, once it reaches zero, the end-of-wait hint
     * string.
     */
    private TextView mCoolDown;
    private TextView mEmailResend;
    /**
     * Resource string used as a format pattern by getCoolDownText; its first placeholder receives
     * the coloured seconds value.
     */
    private String   mHintMsg;
    private String   mEmailAddr;

    /**
     * Seconds left before a resend is allowed. Because it starts at 120 before any timer runs, the
     * first render in initView already shows 120S. emailResend refuses to send while it is above
     * zero.
     */
    int count=120;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(CusRes.getInstance(this.getApplicationContext())
                             .getResLayoutId("rallerel_sdk_mg_mail_reset"));
        initView();
        initViewEvent();
    }

    /**
     * Each what=1 message is one tick, and a tick re-posts itself with a one-second delay, so only
     * one message should be in flight at a time. Created with the no-argument constructor during
     * activity construction, so it runs on the thread that built the activity.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Worked trace: the first message turns 120 into 119 and shows it. When count
                    // is 1 it becomes 0 and "0S" is shown. One second later the else branch
                    // replaces the countdown with the plain end hint and stops re-posting.
                    if (count > 0)
                    {
                        count--;
                        mCoolDown.setText(Html.fromHtml(getCoolDownText()));
                        handler.sendEmptyMessageDelayed(1, 1 * 1000);
                    }
                    else
                    {
                        mCoolDown.setText(getPainText());
                    }

                    break;

            }

        }

    };

    /**
     * For count 45 the placeholder gets "<font color='#fff06000'>45S</font>", which the caller
     * turns into styled text with Html.fromHtml. An empty hint resource makes this return null
     * instead of formatting.
     */
    private String getCoolDownText()
    {

        return !mHintMsg.isEmpty() ? String.format(mHintMsg,
                                                   "<font color='#fff06000'>"
                                                           + count+"S</font>")
                                   : null;
    }

    private String getPainText()
    {

        return CusRes.getInstance(getApplicationContext())
                     .getResString("rallerel_email_end_hint");
    }

    private void initView()
    {
        // Back, delete, open-mail and resend views all route their clicks to onClick, which
        // identifies them by resource id.
        findViewById(CusRes.getInstance(this.getApplicationContext())
                           .getResViewID("rallerel_sdk_email_back")).setOnClickListener(this);
        findViewById(CusRes.getInstance(this.getApplicationContext())
                           .getResViewID("rallerel_sdk_email_delete")).setOnClickListener(this);
        findViewById(CusRes.getInstance(this.getApplicationContext())
                           .getResViewID("rallerel_sdk_email_login_btn")).setOnClickListener(this);
        mCoolDown = ((TextView) findViewById(CusRes.getInstance(this.getApplicationContext())
                                                   .getResViewID("rallerel_sdk_email_count_down")));

        mEmailResend = ((TextView) findViewById(CusRes.getInstance(this.getApplicationContext())
                                                      .getResViewID("rallerel_sdk_email_resend")));
        mHintMsg = CusRes.getInstance(getApplicationContext())
                         .getResString("rallerel_email_hint");
        // The initial text is rendered before initViewEvent reads the intent, so it always shows
        // the starting value of count.
        mCoolDown.setText(Html.fromHtml(getCoolDownText()));
        mCoolDown.setTextSize(12);
        mEmailResend.setTextSize(12);
        mEmailResend.setOnClickListener(this);
    }

    private void initViewEvent()
    {
        mEmailAddr = getIntent().getStringExtra("mail");
        // finish() only asks the system to close the activity; this method keeps running, so
        // startCountDown is still called for an empty address.
        if (mEmailAddr.isEmpty())
        {
            this.finish();
        }
        startCountDown();
    }

    /**
     * Starts or restarts the countdown. A Timer with zero delay runs the task once on its own
     * thread, and the task hands the work to the Handler. Cancelling inside the task lets the
     * timer thread end after that single run.
     */
    private void startCountDown()
    {

        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                // Resetting count here, not in the caller, means a successful resend always
                // restarts from 120, whatever value the previous countdown reached.
                count = 120;
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
                timer.cancel();

            }

        }, 0);
    }

    @Override
    public void onClick(View v)
    {

        // Resource ids are looked up through CusRes on every click, because the layout's ids are
        // resolved by name at runtime rather than as compile-time constants.
        if (v.getId() == CusRes.getInstance(getApplicationContext())
                               .getResViewID("rallerel_sdk_email_back"))
        {
            finish();
        }
        else if (v.getId() == CusRes.getInstance(getApplicationContext())
                                    .getResViewID("rallerel_sdk_email_delete"))
        {
            // The delete view closes every activity tracked by MGActivityManager, not just this
            // one.
            MGActivityManager.getInstance()
                             .finishAllActivity();
        }
        else if (v.getId() == CusRes.getInstance(getApplicationContext())
                                    .getResViewID("rallerel_sdk_email_login_btn"))
        {
            jumpToBrowser();
        }
        else if (v.getId() == CusRes.getInstance(getApplicationContext())
                                    .getResViewID("rallerel_sdk_email_resend"))
        {
            emailResend();
        }

    }

    private void jumpToBrowser()
    {

        String addr = mEmailAddr.split("@")[1];

        Uri uri = Uri.parse(MGUtils.getMailURL(addr));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);

    }

    private void emailResend()
    {

        if (!mEmailAddr.isEmpty())
        {

            // A resend is only sent once the countdown has reached zero; until then the user just
            // gets a wait toast.
            if (count > 0)
            {
                ToastUtils.showToast(getApplicationContext(), "间隔过短，请耐心等待");
                return;

            }
            else
            {

                MGHttpUtils httpUtils = new MGHttpUtils();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("email", mEmailAddr);

                String url = "https://api.example/s/account/tvResetEmailpwd";

                showLoadingDialog();

                httpUtils.sendJsonObjectRequest(MGTVMailResetActivity.this,
                                                url,
                                                params,
                                                new IJsonObjectResponce()
                                                {

                                                    @Override
                                                    public void onSuccess(JsonObject dataInfo)
                                                    {
                                                        closeLoadingDialog();
                                                        // Restarting the countdown only on success means a
                                                        // failed request leaves count at zero, so the user
                                                        // can retry at once.
                                                        startCountDown();
                                                        ToastUtils.showToast(getApplicationContext(),
                                                                             "发送成功");

                                                    }

                                                    @Override
                                                    public void onFailed(String msg)
                                                    {
                                                        closeLoadingDialog();
                                                        // The server's message is shown when one is given;
                                                        // otherwise a fixed failure text is used.
                                                        if (null != msg)
                                                        {
                                                            Toast.makeText(getApplicationContext(),
                                                                           msg,
                                                                           Toast.LENGTH_SHORT)
                                                                 .show();
                                                        }
                                                        else
                                                        {
                                                            Toast.makeText(getApplicationContext(),
                                                                           "发送重置密码邮件失败",
                                                                           Toast.LENGTH_SHORT)
                                                                 .show();
                                                        }

                                                    }

                                                });
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes every queued tick, so the self-re-posting countdown stops updating views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
