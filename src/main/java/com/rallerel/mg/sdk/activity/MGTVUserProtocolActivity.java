/*
 * Shows the user agreement page in a WebView inside a dialog. initView enables JavaScript and
 * script-opened windows, installs a client that cancels loads on SSL errors, and loads the
 * agreement URL. onDestroy tears the WebView down, and all three buttons simply close the screen.
 */
package com.rallerel.mg.sdk.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;

/**
 * 用户协议
 */
public class MGTVUserProtocolActivity extends BaseDialogActivity {

	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getInstance(this).getResLayoutId("rallerel_sdk_mg_user_protocol"));
		// Looked up before initView, which configures this view and loads the page into it.
		mWebView = (WebView) findViewById(CusRes.getInstance(this).getResViewID("rallerel_sdk_mg_user_protocol_webview"));
		
		initView();
	}
	
	private void initView(){
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_protocol_back")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_protocol_delete")).setOnClickListener(this);
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_protocol_btn")).setOnClickListener(this);
		
		WebSettings webSettings = mWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Lets page script open windows without a user gesture. The plain WebChromeClient gives
		// default handling for those requests.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		WebViewClient viewClient = new WebViewClient(){
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses any page whose certificate check fails, so that page does not
				// load instead of proceeding.
				handler.cancel();
			}
			
		};
		mWebView.setWebViewClient(viewClient);
		mWebView.loadUrl("http://dev.api.example/agreement.html");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. The null check in destroyWebView makes a repeated call do
		// nothing.
		destroyWebView();
	}
	
	/**
	 * Blanks and clears the WebView, then releases it.
	 */
	private void destroyWebView(){
		if (mWebView != null) {
			mWebView.removeAllViews();
	        mWebView.clearHistory();
	        mWebView.clearCache(true);
	        // Loads a blank page to replace the agreement page before destroy(). The field is then
	        // nulled so that later calls skip the teardown.
	        mWebView.loadUrl("about:blank");
	        mWebView.freeMemory();
	        mWebView.destroy();
	        mWebView = null;
	    }
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_protocol_back")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_protocol_btn")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_protocol_delete")) {
			finish();
		}
	}
}
