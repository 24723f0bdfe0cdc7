/*
 * Loads channel settings once from the bundled "LCAO" asset and exposes them through static
 * getters. Init stores the Application and runs the private constructor. The constructor reads the
 * asset, drops its first 10 characters and parses the rest as JSON into the shared static field.
 * Every getter reads that field, so Init must come first. Before Init, or after a failed load, the
 * getters return null, false or "".
 */
package com.vellalia.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class Constant {
	/**
	 * Non-null only after the first Init call, which stops later calls from reloading.
	 */
	private static Constant mConstant = null;
	private static JSONObject json = null;
	private static Application mApplication = null;
	
	/**
	 * Any failure here is caught and printed, including a null Application, a missing asset, a
	 * body shorter than 10 characters or bad JSON, and json then stays null.
	 */
	private Constant(){
		try {
			InputStream mIs = null;
			String content = null;
			mIs = mApplication.getAssets().open("LCAO");
			if(mIs != null){
				StringBuilder sb=new StringBuilder();
				// Lines are joined with no separators, so the JSON must still parse once newlines
				// are gone.
				BufferedReader mReader = new BufferedReader(new InputStreamReader(mIs));
				String line;
				while((line = mReader.readLine()) != null){
					sb.append(line);
				}
				mReader.close();
				// the first 10 characters of the asset precede the JSON payload
				content = sb.toString().substring(10);
				json = new JSONObject(content);
				Log.e("LCAO", "----渠道参数json:"+json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call has an effect, and a later call with a different Application is ignored.
	 */
	public static void Init(Application app){
		if(mConstant == null){
			mApplication =  app;
			mConstant = new Constant();
		}
	}
	
	public static JSONObject GetConstant(){
		if(json == null || "".equals(json))
			return null;
		return json;
	}
	
	public static boolean isAd(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isAd");
	}
	
	public static boolean isAliAd(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isAliAd");
	}
	
	public static boolean isGDTAd(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isGDTAd");
	}
	
	public static boolean isMiGuPay(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isMiGuPay");
	}
	
	public static boolean isTelecomPay(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isTelecomPay");
	}
	
	public static boolean isUnicomPay(){
		if(json == null || "".equals(json))
			return false;
		return json.optBoolean("isUnicomPay");
	}
	
	/**
	 * Reads the "cid" key, and optString gives "" when the key is absent.
	 */
	public static String getChannel(){
		if(json == null)
			return "";
		Log.e("QdSdkBase", "Channel="+json.optString("cid"));
		return json.optString("cid");
	}
	
	/**
	 * Builds versionName + "." + versionCode, so "2.3" with code 15 gives "2.3.15". If the lookup
	 * throws, including when Init never ran, it returns "1.0.1".
	 */
	public static String getVersion(){
		String ver = "1.0.1";
		
		try {
			PackageInfo info = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
			String versionName = info.versionName;
			int versionCode = info.versionCode;
			Log.e("QdSdkBase","versionCode="+versionCode);
			ver = versionName+"."+versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}
}
