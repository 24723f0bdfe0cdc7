/*
 * Provides the channel-neutral base: shared activity and config state, an exit confirmation
 * dialog, and a local store of unfinished orders that is reconciled with two HTTP endpoints. init
 * must run first, to load the config JSON from Constant. onCreate must run before markOrder,
 * onDeliverComplete or getBuDanList, because it opens the settings SharedPreferences they use.
 * markOrder stores each order under its id, getBuDanList asks b_url which stored ids still need
 * delivering, and onDeliverComplete posts to s_url and removes the record. The base pay always
 * fails.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellalia.callback.LcaoBuDanCallback;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdkBase{
	/**
	 * Static, so the activity and config set through any instance, a QdSdk included, are seen by
	 * all.
	 */
	public static Activity mActivity;
	public static JSONObject mJSONObject = null;
	private static QdSdkBase instance;
	private static LcaoExitCallback callback;
	/**
	 * s_url and b_url are read from the config on first use and then cached for the life of the
	 * process.
	 */
	private static String s_url;//发货地址
	private static String b_url;//补单地址
	
	/**
	 * Opened in onCreate. Each key is an order id, and each value is the JSON written by
	 * markOrder.
	 */
	private SharedPreferences orders;
	private SharedPreferences.Editor editor;
	

	/**
	 * Creates the instance on the first call. It is separate from the QdSdk instance.
	 */
	public static QdSdkBase getInstance(){

		if(instance == null){
			synchronized (QdSdkBase.class) {
				instance = new QdSdkBase();
			}
		}
		return instance;

	}

	public void init(Application app){
		Log.i("Qd","app init");
		Constant.Init(app);
		// Every later config lookup in this class reads the object loaded here.
		mJSONObject = Constant.GetConstant();
	}
	public void onCreate(Activity activity){
		Log.i("Qd", "activity onCreate");
		mActivity = activity;
		// The store is opened only on the first onCreate, so a later activity keeps the same
		// store.
		if(orders == null){
			orders = mActivity.getSharedPreferences("settings",Context.MODE_PRIVATE);
			editor = orders.edit();
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i("Qd", "activity onActivityResult");
	}
	public void onPause(){
		Log.i("Qd", "activity onPause");
	}
	public void onResume(){
		Log.i("Qd", "activity onResume");
	}
	public void onStop(){
		Log.i("Qd", "activity onStop");
	}
	public void onGamePause(){
		Log.i("Qd", "activity onGamePause");
	}
	/**
	 * 支付
	 */
	public void pay(final String orderId,final String payCode,String productName,int price,final LcaoPayCallback callback){
		Log.e("Qd", "pay: orderId:"+orderId+",productName:"+productName+",price:"+price);
		// Reports failure at once with a no-payment-method message.
		callback.payFaild("没有合适的支付方式！");
	}
	/**
	 * 保存订单信息
	 */
	protected void markOrder(String orderId,String payCode,String productName){
		// Saves orderId, payCode and productName as JSON under the order id, replacing any earlier
		// record for that id.
		try {
			JSONObject obj = new JSONObject();
			obj.put("orderId", orderId);
			obj.put("payCode", payCode);
			obj.put("productName", productName);
			this.editor.putString(orderId, obj.toString());
			this.editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发货成功后删除保存
	 * @param orderId
	 */
	public void onDeliverComplete(String orderId){
		Log.e("qd", "ondeliver orderId:"+orderId);
		try{
			// s_url is read once. A missing key throws, and the exception skips both the POST and
			// the removal below.
			if(s_url == null){
				s_url = mJSONObject.getString("s_url");
			}
			Log.e("qd", "ondeliver orders1111="+orders.getAll());
			String orderStr = orders.getString(orderId, "");
			Log.e("qd", "ondeliver orderStr="+orderStr);
			// Only a stored order is reported to the server. An unknown id skips the POST but
			// still goes through the removal.
			if(!"".equals(orderStr)){
				AsyncHttpClient client = new AsyncHttpClient();
				AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						Log.e("qd", "ondeliver onSuccess="+response);
						System.out.println("send success");
					}
					@Override
					public void onFailure(Throwable error) {
						Log.e("qd", "ondeliver onFailure="+error.getMessage());
						System.out.println("send failed");
					}
				};
				client.setTimeout(10000);
				RequestParams params = new RequestParams();
				Log.e("qd", "ondeliver appId="+mJSONObject.getString("appId"));
				Log.e("qd", "ondeliver cid="+mJSONObject.getString("cid"));
				Log.e("qd", "ondeliver s_url="+s_url);
				params.put("appId", mJSONObject.getString("appId"));
				params.put("qd", mJSONObject.getString("cid"));
				params.put("orderId", orderId);
				client.post(s_url, params, responseHandler);
			}
			// Removal follows right after the POST is queued, without waiting for the response, so
			// the record is gone even if the notification fails.
			this.editor.remove(orderId);
			this.editor.commit();
			Log.e("qd", "ondeliver orders2222="+orders.getAll());
		}catch(Exception e){
			Log.e("qd", "ondeliver Exception");
			e.printStackTrace();
		}
		
	}
	/**
	 * 获取补单列表
	 */
	public void getBuDanList(final LcaoBuDanCallback callback){
		try{
			// b_url is cached after the first read. An empty value reports null without contacting
			// the server.
			if(b_url == null){
				b_url = mJSONObject.getString("b_url");
			}
			if(!"".equals(b_url)){
				Map<String, ?> allContent = this.orders.getAll();
				Log.e("qd", "allContent="+allContent);
				String ids="";
				// Every key in the settings file is treated as an order id, and the keys are
				// joined with commas. For example, keys A and B give "A,B", and no keys at all
				// gives a null result.
				for(Map.Entry<String, ?> entry:allContent.entrySet()){
					String id = entry.getKey();
					if(!"".equals(ids)){
						ids += ",";
					}
					ids += id;
				}
				Log.e("qd", "ids="+ids);
				if("".equals(ids)){
					callback.onBuDan(null);
					return;
				}
				AsyncHttpClient client = new AsyncHttpClient();
				AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						Log.e("qd", "send success");
						Log.e("qd", "resp="+response);
						ArrayList<JSONObject> list = null;
						// The reply is split on commas and double quotes are stripped, so "A","B"
						// gives A and B. Ids with no stored record or unparseable JSON are
						// skipped, and an empty reply yields null rather than an empty list.
						if(!"".equals(response)){
							list = new ArrayList<JSONObject>();
							String[] ids = response.split(",");
							for(int i=0;i<ids.length;i++){
								String str = QdSdkBase.this.orders.getString(ids[i].replace("\"", ""), "");
								Log.e("qd", "str="+str);
								if(!"".equals(str)){
									try {
										JSONObject obj = new JSONObject(str);
										list.add(obj);
									} catch (JSONException e) {
										Log.e("Qd", "error in initing order json obj!");
										e.printStackTrace();
									}
								}
							}
						}
						Log.e("qd", "list="+list);
						callback.onBuDan(list);
					}
					@Override
					public void onFailure(Throwable error) {
						Log.e("qd", "send failed");
						Log.e("qd", "error="+error.toString());
						// A network failure, like any exception in this method, reports null to
						// the callback.
						callback.onBuDan(null);
					}
				};
				client.setTimeout(10000);
				RequestParams params = new RequestParams();
				params.put("appId", mJSONObject.optString("appId"));
				params.put("qd", mJSONObject.optString("cid"));
				params.put("ids", ids);
				Log.e("qd", "params="+params);
				Log.e("qd", "b_url="+b_url);
				client.post(b_url, params, responseHandler);
			}else{
				callback.onBuDan(null);
			}
		}catch(Exception e){
			Log.e("Qd", "error in getting budan!");
			e.printStackTrace();
			callback.onBuDan(null);
		}
	}
	public void onExit(LcaoExitCallback exitCallback){
		Log.i("Qd", "activity onExit");
		// The callback is kept in a static field so that the dialog's button handler can reach it.
		callback = exitCallback;
		// The dialog is built on the UI thread. Confirming calls Exit when a callback is set and
		// then finishes the activity, while cancelling only dismisses the dialog.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder normalDialog = 
						new AlertDialog.Builder(mActivity);
				normalDialog.setTitle("提示");
				normalDialog.setMessage("确定退出吗");
				normalDialog.setIcon(android.R.drawable.ic_dialog_info);
				normalDialog.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callback!=null){
							callback.Exit();
						}
						mActivity.finish();
					}
				});
				normalDialog.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				normalDialog.show();
			}
		});
	}
	/**
	 * Channel and version both come from Constant.
	 */
	public String getQd(){
		return Constant.getChannel();
	}
	public String getVersion(){
		return Constant.getVersion();
	}
}
