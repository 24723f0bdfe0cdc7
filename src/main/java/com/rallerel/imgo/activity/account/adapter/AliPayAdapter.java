/*
 * Implements the IThirdPlatform contract for payment only; login, logout, SDK init and activity
 * results do nothing. toPay sends the payment details to the pay endpoint as an "alipayOrder"
 * request. The reply's "url" string goes to the Alipay PayTask on a new worker thread, and the raw
 * result comes back through mHandler. The handler reports success or failure to
 * HunanTVSDK.mPayCallBack. On success it may also open DialogActivity, and it finishes the hosting
 * activity.
 */
package com.rallerel.imgo.activity.account.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.account.bean.PayResult;
import com.rallerel.imgo.activity.account.interfac.IThirdPlatform;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;

import java.util.Map;
import java.util.TreeMap;

public class AliPayAdapter implements IThirdPlatform {

    /**
     * Preferences wrapper read for the stored ticket, the user's uuid and login account, and the
     * app id.
     */
    private MySharedPreferences mPrefs = null;
    private Context mContext = null;
    /**
     * Message code that tags the pay result posted from the worker thread; handleMessage ignores
     * every other code.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The context must be an Activity, because createOrder casts it for PayTask and the handler
     * casts it to finish it.
     */
    public AliPayAdapter(Context context) {
        mContext = context;
        mPrefs = new MySharedPreferences(mContext);
    }

    @Override
    public void initSDK() {

    }

    @Override
    public void toLogin() {
    }

    @Override
    public void toPay(PaymentInfo paymentInfo) {
        createOrder(paymentInfo);
    }

    @Override
    public void loginOut() {

    }


    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the adapter. That thread needs a Looper, and handleMessage runs there rather than
     * on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // the status and the result text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success. Every other status, including "8000",
                    // goes to payFailed with code -1 and the result text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success callback gets a freshly built OrderInfo; nothing from the
                        // pay result is copied into it.
                        OrderInfo orderInfo = new OrderInfo();
                        if (HunanTVSDK.mPayCallBack != null) {
                            HunanTVSDK.mPayCallBack.paySuccess(orderInfo);
                        }
                        // showBindDialog may itself start DialogActivity and finish the activity
                        // before the finish call below runs.
                        showBindDialog();
                        if(mContext!=null){
	                        ((Activity)mContext).finish();
                        }
                    } else {
                        if (HunanTVSDK.mPayCallBack != null) {
                            HunanTVSDK.mPayCallBack.payFailed(-1, resultInfo);
                        }
                        if (TextUtils.equals(resultStatus, "8000")) {
                        } else {
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    private void showBindDialog() {
        // Opens DialogActivity only when the stored ticket contains "mghy_". Otherwise nothing
        // happens here, and the handler still finishes the activity.
        if (mContext != null && mPrefs.getTiket().contains("mghy_")) {
            Intent mIntent = new Intent(mContext, DialogActivity.class);
            mContext.startActivity(mIntent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Builds one request in which every key is always present. Each optional field falls back to
     * an empty string, except email_payer, which falls back to the literal "null". The TreeMap
     * keeps the keys in sorted order whatever order they are put in.
     */
    private void createOrder(PaymentInfo paymentInfo) {
        String operation = "alipayOrder";
        String url = RequestUrlBuild.getUrl_pay();

        Map<String, Object> parms = new TreeMap<String, Object>();
        int money = 0;
        // A null money gives amount 0, and "600" becomes 600. A non-numeric string makes
        // Integer.parseInt throw NumberFormatException, so no request is sent.
        if (paymentInfo.getMoney() != null) {
            money = Integer.parseInt(paymentInfo.getMoney());
        }
        parms.put("device_type", "mobile-android");
        parms.put("amount", money);
        parms.put("channelType", "1");
        if (!TextUtils.isEmpty(paymentInfo.getLoginAccount())) {
            parms.put("email_payer", paymentInfo.getLoginAccount());
        } else {
            parms.put("email_payer", "null");
        }

        if (!TextUtils.isEmpty(paymentInfo.getProductId())) {
            parms.put("product_id", paymentInfo.getProductId());
        } else {
            parms.put("product_id", "");
        }

        if (!TextUtils.isEmpty(paymentInfo.getProductName())) {
            parms.put("product_name", paymentInfo.getProductName());
        } else {
            parms.put("product_name", "");
        }

        if (!TextUtils.isEmpty(paymentInfo.getExt())) {
            parms.put("ext_data", paymentInfo.getExt());
        } else {
            parms.put("ext_data", "");
        }

        if (!TextUtils.isEmpty(mPrefs.getUserInfo().getUuid())) {
            parms.put("user_id", mPrefs.getUserInfo().getUuid());
        } else {
            parms.put("user_id", "");
        }

        if (!TextUtils.isEmpty(paymentInfo.getZoneName())) {
            parms.put("zone_name", paymentInfo.getZoneName());
        } else {
            parms.put("zone_name", "");
        }

        // login_account prefers the payment's login account, then the stored user's account, then
        // an empty string.
        if (!TextUtils.isEmpty(paymentInfo.getLoginAccount())) {
            parms.put("login_account", paymentInfo.getLoginAccount());
        } else {
            if (!TextUtils.isEmpty(mPrefs.getUserInfo().getLoginaccount())) {
                parms.put("login_account", mPrefs.getUserInfo().getLoginaccount());
            } else {
                parms.put("login_account", "");
            }
        }
        if (!TextUtils.isEmpty(paymentInfo.getZone_id())) {
            parms.put("zone_id", paymentInfo.getZone_id());
        } else {
            parms.put("zone_id", "");
        }
        if (!TextUtils.isEmpty(paymentInfo.getNickname())) {
            parms.put("nick_name", paymentInfo.getNickname());
        } else {
            parms.put("nick_name", "");
        }
        if (!TextUtils.isEmpty(mPrefs.getAppId())) {
            parms.put("app_id", mPrefs.getAppId());
        } else {
            parms.put("app_id", "");
        }
        if (!TextUtils.isEmpty(AndroidTools.getLocalIpAddress(mContext))) {
            parms.put("uip", AndroidTools.getLocalIpAddress(mContext));
        } else {
            parms.put("uip", "");
        }

        if (!TextUtils.isEmpty(DeviceUtils.getDeviceId(mContext))) {
            parms.put("device_id", DeviceUtils.getDeviceId(mContext));
        } else {
            parms.put("device_id", "");
        }

        // The listener handles the server's order reply; only onSuccess goes on to the Alipay
        // payment.
        new NetWorkManager(mContext, operation, url, parms, new DataResponceListener() {

            @Override
            public void onSuccess(final JsonObject dataInfo) {
                // The reply's "url" string is passed unchanged to PayTask.pay as its order info.
                final String payInfo = dataInfo.get("url").getAsString();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask((Activity) mContext);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo, true);
                        // The result is handed to mHandler instead of being handled on this
                        // thread, so the callbacks and finish run on the handler's thread.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // Each successful order reply starts its own thread, and no reference to it is
                // kept.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String msg) {
                // A failed order request only shows a toast and logs; mPayCallBack is not called
                // on this path.
                Toast.makeText(mContext, "支付宝调用失败", Toast.LENGTH_SHORT).show();
                Log.d("faile", "失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
