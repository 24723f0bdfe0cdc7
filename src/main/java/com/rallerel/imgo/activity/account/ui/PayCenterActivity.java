/*
 * Shows a payment dialog for the PaymentInfo passed in the launching intent: it displays the
 * account, the amount in yuan and the product name. It then asks the pay server for the list of
 * available channels and reveals only the buttons for the channel types the server returns. Clicks
 * are dispatched by resolved view id. Cancel closes the dialog and reports a cancel to
 * HunanTVSDK.mPayCallBack. Alipay and WeChat H5 each install an adapter on the shared
 * ThridPlatformManager and call toPay with the same PaymentInfo. The payment outcome comes back
 * through onActivityResult as a "resultCode" extra and is reported to the same SDK callback as a
 * success or a cancel.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.imgo.activity.account.adapter.AliPayAdapter;
import com.rallerel.imgo.activity.account.adapter.ThridPlatformManager;
import com.rallerel.imgo.activity.account.adapter.WXAdapter;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.utils.CusRes;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心
 */
public class PayCenterActivity extends   BaseDialogActivity {
	
	private static final String TAG = "PayCenterActivity----";
	private View mCancel = null;
	private TextView mAccountTv = null;
	private TextView mMoneyTv = null;
	private TextView mProductNameTv = null;
	private Button mAliPayBtn = null;
	private Button mWxPayBtn = null;
	private Button mWxH5PayBtn = null;
	private ThridPlatformManager mThridPlatformManager = null;
	/**
	 * Read from the "paymentInfo" intent extra in initView and handed unchanged to toPay by both
	 * working payment buttons.
	 */
	private PaymentInfo mPaymentInfo = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_paycenter"));
		initView();
		// The manager is a singleton fetched after initView, so it is in place before any click
		// can reach it; each payment click swaps in its own adapter before calling toPay.
		mThridPlatformManager = ThridPlatformManager.getInstance();
	}
	
	private void initView(){
		
		mAccountTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_account_tv"));
		mCancel = findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_cancel_iv"));
		mMoneyTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_money_tv"));
		mProductNameTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_product_tv"));
		mWxPayBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_wx_btn"));
		mAliPayBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_alipay_btn"));
		mWxH5PayBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_pay_center_wx_h5_btn"));
		
		mCancel.setOnClickListener(this);
		mAliPayBtn.setOnClickListener(this);
		mWxPayBtn.setOnClickListener(this);
		mWxH5PayBtn.setOnClickListener(this);
		
		// Every channel button starts hidden, and only a successful channel-list response can show
		// one, so a failed request leaves just the cancel control.
		mAliPayBtn.setVisibility(View.GONE);
		mWxPayBtn.setVisibility(View.GONE);
		mWxH5PayBtn.setVisibility(View.GONE);
		
		mPaymentInfo = getIntent().getParcelableExtra("paymentInfo");
		mAccountTv.setText(getString(CusRes.getIns().getResStringId("rallerel_pay_center_account"))+mPaymentInfo.getLoginAccount());
		
		String product_money = mPaymentInfo.getMoney();
		// money must be a plain decimal integer string in hundredths of a yuan, otherwise parseInt
		// throws NumberFormatException; integer division drops the remainder, so "1999" becomes
		// 1999/100 = 19 and is shown as "19元".
		int int_product_money = Integer.parseInt(product_money);
		int temp = int_product_money/100;
		
		mMoneyTv.setText(getString(CusRes.getIns().getResStringId("rallerel_pay_center_product_money"))+temp+"元");
		
		mProductNameTv.setText(getString(CusRes.getIns().getResStringId("rallerel_pay_center_product_name"))+mPaymentInfo.getProductName());
		
		HttpUtils httpUtils = new HttpUtils();
		String url = RequestUrlBuild.getUrl_pay()+"paymentList";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "失败");
				Toast.makeText(PayCenterActivity.this, "获取支付渠道失败，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null or empty body falls through silently, with no toast, unlike the other
				// failure branches.
				if(responseInfo!=null && !TextUtils.isEmpty(responseInfo.result)){
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = jsonObject.optString("result");
						Log.i(TAG, jsonObject.toString());
						// optString returns "" when "result" is absent, so only a literal "200"
						// string counts as success.
						if("200".equals(result)){
							JSONArray jsonArray = jsonObject.optJSONArray("data");
							if(jsonArray!=null && jsonArray.length()>0){						
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject itemObject = (JSONObject)jsonArray.opt(i);
									String icon = itemObject.optString("icon");
									String type = itemObject.optString("type");
									
									// The type code selects the button: "1" Alipay, "2" WeChat
									// native, "3" WeChat H5. Other codes are skipped, and a
									// repeated code just reloads the same button's icon, whose
									// path is appended to the CDN base.
									if("1".equals(type)){
										mAliPayBtn.setVisibility(View.VISIBLE);
										BitmapUtils utils = new BitmapUtils(PayCenterActivity.this);
										utils.display(mAliPayBtn, RequestUrlBuild.MANGO_URL_CDN+icon);
										
									}else if("2".equals(type)){
										BitmapUtils utils = new BitmapUtils(PayCenterActivity.this);
										utils.display(mWxPayBtn, RequestUrlBuild.MANGO_URL_CDN+icon);
										mWxPayBtn.setVisibility(View.VISIBLE);
										
									}else if("3".equals(type)){
										BitmapUtils utils = new BitmapUtils(PayCenterActivity.this);
										utils.display(mWxH5PayBtn, RequestUrlBuild.MANGO_URL_CDN+icon);
										mWxH5PayBtn.setVisibility(View.VISIBLE);
										
									}
								}
							}else{
								Toast.makeText(PayCenterActivity.this, "获取支付渠道失败，请重试", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(PayCenterActivity.this, "获取支付渠道失败，请重试", Toast.LENGTH_LONG).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayCenterActivity.this, "获取支付渠道失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Cancel finishes the dialog first and then tells the SDK-wide pay callback that the
		// payment was cancelled.
		if(v.getId() == CusRes.getIns().getResViewID("rallerel_pay_center_cancel_iv")){
			finish();
			HunanTVSDK.mPayCallBack.cancel();
			
		}else if(v.getId() == CusRes.getIns().getResViewID("rallerel_pay_center_wx_btn")){
			
			// The server can make this button visible with type "2", but tapping it only shows a
			// "not yet open" toast.
			Toast.makeText(this, "暂未开放", Toast.LENGTH_LONG).show();
			
		}else if(v.getId() == CusRes.getIns().getResViewID("rallerel_pay_center_wx_h5_btn")){
			
			// WeChat H5 uses the dedicated WXPAY setter rather than the generic one used for
			// Alipay, and it has no double-tap guard.
			mThridPlatformManager.setThridPlatformAdapter_WXPAY(new WXAdapter(this));
			mThridPlatformManager.toPay(mPaymentInfo);
			
		} else if (v.getId() == CusRes.getIns().getResViewID("rallerel_pay_center_alipay_btn")) {
			// Only Alipay is guarded, so two rapid taps do not start two Alipay payments.
			if (!isFastDoubleClick()) {
				mThridPlatformManager.setThridPlatformAdapter(new AliPayAdapter(this));
				mThridPlatformManager.toPay(mPaymentInfo);
			}
		}
	}

	/**
	 * Static, so the timestamp is shared by every instance and survives between openings of the
	 * dialog.
	 */
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected tap does not update lastClickTime, so the window counts from the last
		// accepted tap: accepted at 1000 ms, a tap at 1300 is rejected (300 < 500), and a tap at
		// 1600 is accepted (600 since 1000).
		if ( timeD < 500 ) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored entirely: no callback is made and super is not called.
		if (data == null) {
			return;
		}else {
		String str=data.getExtras().getString("resultCode");
			
			Toast.makeText(this, "有支付情况", Toast.LENGTH_LONG);
			// Only a case-insensitive "success" counts as paid; a missing or any other resultCode
			// goes to the cancel branch.
			if (!TextUtils.isEmpty(str)&&str.equalsIgnoreCase("success")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				this.finish();
				// paySuccess receives a freshly constructed OrderInfo, with no fields set here.
				OrderInfo orderInfo =new OrderInfo();
				
				if(HunanTVSDK.mPayCallBack != null){
					HunanTVSDK.mPayCallBack.paySuccess(orderInfo);
				}
				
			
				// After a successful payment, a ticket containing "mghy_" also opens
				// DialogActivity.
				if(mPrefs.getTiket().contains("mghy_")){
					if(this != null){
						Intent i = new Intent(this, DialogActivity.class);
						startActivity(i);
					}
				}
				
			}else {
				HunanTVSDK.mPayCallBack.cancel();
				Toast.makeText(this, "未支付", Toast.LENGTH_LONG).show();
			}
			super.onActivityResult(requestCode, resultCode, data);	
			
		}
		
	}
	
}
