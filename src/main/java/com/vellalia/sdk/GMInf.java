/*
 * Sends signed, encrypted reports about a player to a server and passes parsed replies to
 * callbacks. All state is static, and getInstance returns a shared object whose setters and init
 * return it for chaining. The requests only go out once checkInit has seen userId, qd, clientVer
 * and the URL all set. Each request puts a JSON body with a "pid" kind and a fresh UUID nonce
 * through XXTEA and Base64 into x1. It then signs it as x2 with an MD5 over the key, the nonce and
 * x1, and posts "nonce,…;x1,…;x2,…" to the URL.
 */
package com.vellalia.sdk;

import android.util.Base64;
import android.util.Log;

import com.vellalia.callback.ExchangeCallback;
import com.vellalia.callback.HttpCallback;
import com.vellalia.callback.LoginCallback;
import com.vellalia.utils.Crypt;
import com.vellalia.utils.Http;
import com.vellalia.utils.XXTEA2;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GMInf {
	private static GMInf instance = null;
	
	private static String mUserId = null;
	private static String mQd = null;
	private static String mClientVer = null;
	private static String mUrl = null;
	/**
	 * Seconds since the epoch at the most recent checkInit that saw every field set. heartBeat
	 * measures session length from it.
	 */
	private static long initTime;
	private static String MD5_KEY_STR = "YOUR_MD5_KEY";
	private static String TEA_KEY_STR = "YOUR_XXTEA_KEY";
	
	private static boolean mDebug = false;
	/**
	 * While false, login, trace, heartBeat and exchange all return without sending, and their
	 * callbacks are never called.
	 */
	static boolean inited = false;
	public static GMInf getInstance()
	{   
		if(instance == null)
		{
			 synchronized(GMInf.class) {
				
				 instance = new GMInf();
			}
		}
		return instance;
	}
	
	/**
	 * Fills qd and clientVer from Constant, so Constant.Init must have run already. It does not
	 * call checkInit, so a later setter is still needed to set inited.
	 */
	public GMInf init(String _md5Key, String _xxTeaKey)
	{
		Log.i("GMInf", "init");
		MD5_KEY_STR = _md5Key;
		TEA_KEY_STR = _xxTeaKey;
		mQd = Constant.getChannel();
		mClientVer = Constant.getVersion();
		return instance;
	}
	
	public GMInf setUserId(String _userId)
	{
		mUserId = _userId;
		checkInit();
		return instance;
	}
	
	public GMInf setQd(String _qd){
		mQd = _qd;
		checkInit();
		return instance;
	}
	
	public GMInf setClientVer(String _clientVer)
	{
		mClientVer = _clientVer;
		checkInit();
		return instance;
	}
	
	public GMInf setServerUrl(String _url){
		mUrl = _url;
		checkInit();
		return instance;
	}
	
	public GMInf setDebug(boolean _mDebug){
		mDebug = _mDebug;
		return instance;
	}
	
	/**
	 * Once all four fields are set, every later setter call except setDebug runs this again and
	 * resets initTime to the current time.
	 */
	private void checkInit()
	{
		if(mUserId !=null && mQd !=null && mClientVer !=null && mUrl!= null){
			Log.i("GMInf", "init Done!!!!");
			inited = true;
			initTime = System.currentTimeMillis() / 1000;
		}
	}
	
	public void login(final LoginCallback loginCallback)
	{
		if(inited)
		{
			try {
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "2000");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("nonce", nonce);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(XXTEA2.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				// Lowercase hex MD5 of "key,nonce,x1", which ties the signature to both the nonce
				// and the encrypted body.
				String x2 = Crypt.MD5(MD5_KEY_STR + "," + nonce + "," + x1).toLowerCase();
				if(mDebug)
				{
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				
				HttpCallback httpCallback = new HttpCallback() {
					
					@Override
					public void onResult(String result) {
						HashMap<String, Object> ret = new HashMap<String, Object>();
						// 9 is the failure code, and it is kept unless the reply decrypts and
						// parses.
						ret.put("result", 9);
						// A good reply is "200" followed by the Base64 XXTEA text, so "200abc"
						// leaves "abc" to decrypt.
						if(result.startsWith("200"))
						{
							String str = result.substring(3);
							try {
								String jsonStr = XXTEA2.decryptBase64StringToString(str, TEA_KEY_STR);
								JSONObject obj = new JSONObject(jsonStr);
								ret.put("result", 1);
								// getInt throws when serverTime or discount is missing, and the
								// catch turns the result back to 9.
								ret.put("serverTime", obj.getInt("serverTime"));
								ret.put("discount", obj.getInt("discount"));
							} catch (JSONException e) {
								e.printStackTrace();
								ret.put("result", 9);
							}
						}
						else
						{
							ret.put("result", 9);
						}
						loginCallback.onResult(ret);
					}
				};
				
				StringBuilder params = new StringBuilder();
				params.append("nonce,").append(nonce).append(";")
				.append("x1,").append(x1).append(";").append("x2,").append(x2);
				
				Http.doHttpPost(mUrl, params.toString(), httpCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//用于追踪玩家，不返回任何结果
	//point 以 "p_" + point 的形式上报
	public void trace(int point)
	{
		// Posted with no callback, so the caller gets no signal of success or failure.
		if(inited){
			try {
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "101");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("nonce", nonce);
				obj.put("point", "p_" + point);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(XXTEA2.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				String x2 = Crypt.MD5(MD5_KEY_STR + "," + nonce + "," + x1).toLowerCase();
				if(mDebug)
				{
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				
				StringBuilder params = new StringBuilder();
				params.append("nonce,").append(nonce).append(";")
				.append("x1,").append(x1).append(";").append("x2,").append(x2);
				
				Http.doHttpPost(mUrl, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void heartBeat()
	{
		if(inited)
			{
			try {
			// Seconds since initTime, for example 120 when the report comes two minutes after
			// setup. A negative value, from a clock set back, skips the send.
			long timeLong = System.currentTimeMillis() / 1000 - initTime;
			if(timeLong>=0)
			{
				
					String nonce = UUID.randomUUID().toString();
						JSONObject obj = new JSONObject();
						obj.put("pid", "100");
						obj.put("userId", mUserId);
						obj.put("qd", mQd);
						obj.put("clientVer", mClientVer);
						obj.put("nonce", nonce);
						obj.put("initTime", initTime);
						obj.put("timeLong", timeLong);
						String jsonStr = obj.toString();
						String x1 = Base64.encodeToString(XXTEA2.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
						String x2 = Crypt.MD5(MD5_KEY_STR + "," + nonce + "," + x1).toLowerCase();
						if(mDebug)
						{
							System.out.println(jsonStr);
							System.out.println(x1);
							System.out.println(x2);
							System.out.println(nonce);
						}
						
						StringBuilder params = new StringBuilder();
						params.append("nonce,").append(nonce).append(";")
						.append("x1,").append(x1).append(";").append("x2,").append(x2);
						
						Http.doHttpPost(mUrl, params.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
	}
	
	/**
	 * Sends a redeem code as kind "8000". The server's "success" value is passed through as the
	 * result, and "goods" is added only when that value is 1.
	 */
	public void exchange(String code, final ExchangeCallback exCallback)
	{
		if(inited)
		{
			try {
				long timeLong = System.currentTimeMillis() / 1000 - initTime;
			if(timeLong>=0)
			{
				String nonce = UUID.randomUUID().toString();
				JSONObject obj = new JSONObject();
				obj.put("pid", "8000");
				obj.put("userId", mUserId);
				obj.put("qd", mQd);
				obj.put("clientVer", mClientVer);
				obj.put("nonce", nonce);
				obj.put("code", code);
				String jsonStr = obj.toString();
				String x1 = Base64.encodeToString(XXTEA2.encrypt(jsonStr, TEA_KEY_STR), Base64.NO_WRAP);
				String x2 = Crypt.MD5(MD5_KEY_STR + "," + nonce + "," + x1).toLowerCase();
				if(mDebug)
				{
					System.out.println(jsonStr);
					System.out.println(x1);
					System.out.println(x2);
					System.out.println(nonce);
				}
				
				HttpCallback httpCallback = new HttpCallback() {
					
					@Override
					public void onResult(String result) {
						HashMap<String, Object> ret = new HashMap<String, Object>();
						ret.put("result", 9);
						if(result.startsWith("200"))
						{
							String str = result.substring(3);
							try {
								String jsonStr = XXTEA2.decryptBase64StringToString(str, TEA_KEY_STR);
								JSONObject obj = new JSONObject(jsonStr);
								int returnCode = obj.getInt("success");
								ret.put("result", returnCode);
								if(returnCode == 1){
									String items = obj.getString("goods");
									ret.put("items", items);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Covers a missing "success" key, a missing "goods" key on success
								// and bad JSON, all of which report 9.
								ret.put("result", 9);
							}
						}
						else
						{
							ret.put("result", 9);
						}
						exCallback.onResult(ret);
					}
				};
				
				StringBuilder params = new StringBuilder();
				params.append("nonce,").append(nonce).append(";")
				.append("x1,").append(x1).append(";").append("x2,").append(x2);
				
				Http.doHttpPost(mUrl, params.toString(), httpCallback);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
