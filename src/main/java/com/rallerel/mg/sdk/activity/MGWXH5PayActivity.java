package com.rallerel.mg.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.LoadingDialog;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.CusRes;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MGWXH5PayActivity extends Activity{
	WebView webView;
	private String pay_url;
	private String transactionId;
	private String outTradeNo;
	/**
	 * Set only when pay_url was non-null and loaded; together with isOnpause it decides whether
	 * onResume shows the confirmation choice.
	 */
	boolean isForwordPayed=false;
	/**
	 * True from onPause until the next onResume, so the choice appears only after the user has
	 * left this screen, for example for the payment app.
	 */
	boolean isOnpause=false;
	private LoadingDialog loadingDialog;
	private TextView mTextView_payed;
	private TextView mTextView_cancel_payed;
	private LinearLayout mLinearLayout_container;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(CusRes.getInstance(this).getResLayoutId("rallerel_mg_wx_pay"));
		webView=(WebView)findViewById(CusRes.getInstance(this).getResViewID("rallerel_mg_pay_webview"));
		mLinearLayout_container = (LinearLayout) findViewById(CusRes.getInstance(this).getResViewID("rallerel_payed_desired_container"));
		loadingDialog=new LoadingDialog(this);
		pay_url=getIntent().getStringExtra("pay_url");
		transactionId=getIntent().getStringExtra("transactionId");
		outTradeNo=getIntent().getStringExtra("outTradeNo");
		// Must come after the extras are read, because initWebView loads pay_url.
		initWebView();
		mTextView_payed = (TextView)findViewById(CusRes.getInstance(this).getResViewID("rallerel_payed_desired_tv"));
		mTextView_payed.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Log.i("aaa","确认支付");
				confirm_payed();
			}
		});
		mTextView_cancel_payed = (TextView)findViewById(CusRes.getInstance(this).getResViewID("rallerel_payed_cancel_tv"));
		mTextView_cancel_payed.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				// Cancel finishes first and then notifies the callback, if one is registered.
				finish();
				if(HunanTVSDK.mPayCallBack!=null){
					HunanTVSDK.mPayCallBack.cancel();
				}
				
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the WeChat app: show the "paid / cancel" choice
		if(isForwordPayed&&isOnpause){
			mLinearLayout_container.setVisibility(View.VISIBLE);
		}
		// Cleared on every resume; once shown, the container is not hidden again by this class.
		isOnpause = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isOnpause = true;
	}
	private void initWebView() {
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	
		WebChromeClient chrome=new WebChromeClient();
		webView.setWebChromeClient(chrome);
		WebViewClient wclient=new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("------1-----",url);
				if (url.startsWith("weixin://wap/pay?")){  
					Log.i("-----------","weixin://wap/pay");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app handles the scheme, so the page stays where it is.
						Toast.makeText(getApplicationContext(), "没有安装微信", Toast.LENGTH_SHORT).show();
					}
				}else{
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", "http://merchant.example");
					view.loadUrl(url, extraHeaders);
				}

				return true;  
			}  
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,  SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}
         
		};
		webView.setWebViewClient(wclient);
		// Without pay_url nothing is loaded and isForwordPayed stays false, so onResume never
		// shows the confirmation choice.
		if(pay_url!=null){
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "http://merchant.example");
			isForwordPayed=true;
			Log.i("pay_url",pay_url);
			webView.loadUrl(pay_url, extraHeaders);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		destroyWebView();
	}
	/**
	 * Blanks the WebView and releases it.
	 */
	private void destroyWebView() {
		// webView is set to null at the end, so a second call does nothing.
		if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
	}
	/**
	 * Returns early with a toast when offline; otherwise shows the loading dialog and posts
	 * outTradeNo to the confirm-pay URL, and both network outcomes dismiss the dialog.
	 */
	private void confirm_payed() {
		if(!AndroidTools.isNetworkConnected(getApplicationContext())){
        	Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
    		return;
        }
		loadingDialog.show();
		String url=RequestUrlBuild.getUrl_confirm_pay();
		String operation="";
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("outTradeNo",outTradeNo);
		new NetWorkManager(MGWXH5PayActivity.this , operation, url, params, new DataResponceListener() {
			@Override
			public void onSuccess(JsonObject dataInfo) {
				loadingDialog.dismiss();
				
				try{
					// If trade_state is missing, get returns null and getAsString throws, and the
					// catch below treats that as a failure.
					String state=dataInfo.get("trade_state").getAsString();
					// Only the exact string SUCCESS closes the activity and reports paySuccess
					// with a newly constructed OrderInfo. Any other state reports payFailed(-1)
					// and leaves the screen open so the user can confirm again.
					if(state.equals("SUCCESS")){
						Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
						finish();
						OrderInfo orderInfo=new OrderInfo();
						if (HunanTVSDK.mPayCallBack != null) {
							HunanTVSDK.mPayCallBack.paySuccess(orderInfo);
						}
					}else{
						if (HunanTVSDK.mPayCallBack != null) {
							HunanTVSDK.mPayCallBack.payFailed(-1, "支付失败");
						}
					}
				}catch(Exception e){
					if (HunanTVSDK.mPayCallBack != null) {
						HunanTVSDK.mPayCallBack.payFailed(-1, "支付失败");
					}
				}
			}
			
			@Override
			public void onFailed(String throwable) {
				loadingDialog.dismiss();
				// A request failure only shows a toast and calls no callback, which leaves the
				// user to press confirm again.
				Toast.makeText(getApplicationContext(), "请再次点击确认支付", Toast.LENGTH_LONG).show();
			}
		});
	}

}
