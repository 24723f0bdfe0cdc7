/*
 * Static helpers for the SDK's account code: RSA encryption of a password with the public key,
 * plain and centered custom toasts, saving a user to preferences, checking phone numbers and
 * describing their errors, and looking up a mail service page.
 */
package com.rallerel.mg.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.sdklib_.R;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.imgo.activity.utils.aes.RSAUtil;
import com.rallerel.sdk.net.MGSDKConstant;

public class MGUtils {

	public static String getEncryption(String pwd){
		// If encryption throws, the trace is printed and this empty initial value is returned
		// instead of an exception.
		String pass = "";
		try {
			pass = RSAUtil.encryptByPublicKey(pwd.getBytes(), RSAUtil.getPublicKey());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return pass;
	}

	public static void showToast(Context context, String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void showToast_resetPwd(Context context){
		Toast toast = new Toast(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.rallerel_sdk_mg_toast_reset, null);

		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		// 设置toast的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast_resetEmail(Context context){
		Toast toast = new Toast(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.rallerel_sdk_mg_toast_reset_email, null);

		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		// 设置toast的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 保存用户信息
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo, String ticket) {
		MySharedPreferences mPrefs = new MySharedPreferences(context);
		// The uuid is stored as both user number and visitor id; the ticket is set on userInfo
		// before it is saved, so the caller's object is changed too.
		mPrefs.setUserNumber(userInfo.getUuid());
		mPrefs.setVistorId(userInfo.getUuid());
		userInfo.setTicket(ticket);
		mPrefs.setUserInfo(userInfo);
		mPrefs.setUserInfoSucess(true);
		mPrefs.setLocalAccount(userInfo.getLoginaccount());
	}

	/**
	 * 检查电话号码格式是否合法
	 *
	 * @param phoneStr
	 *            电话号码字符串
	 * @return
	 */
	public static MGSDKConstant.PhoneFormatError checkPhoneNumberFormat(String phoneStr) {
		// Null input throws here. Only exactly 11 characters after trimming that start with '1'
		// pass, e.g. ' 13800000000 ' is OK and '23800000000' gives FORMART_ERROR; length is
		// checked before the prefix.
		phoneStr = phoneStr.trim();
		if (phoneStr.length() > 11) {
			return MGSDKConstant.PhoneFormatError.LENGTH_TOO_LONG;
		}
		if (phoneStr.length() < 11) {
			return MGSDKConstant.PhoneFormatError.LENGTH_TOO_SHORT;
		}
		if (!phoneStr.startsWith("1")) {
			return MGSDKConstant.PhoneFormatError.FORMART_ERROR;
		}
		return MGSDKConstant.PhoneFormatError.OK;
	}

	/**
	 * 获取电话错误信息文本
	 *
	 * @param error
	 * @return
	 */
	public static String GetPhoneFormatErrorMessage(MGSDKConstant.PhoneFormatError error) {
		// OK leaves the result null, so callers get null when there is no error; the default text
		// covers any other enum value.
		String erroStr = null;
		switch (error) {
			case OK:
				break;
			case LENGTH_TOO_SHORT:
				erroStr = "电话号码长度太短";
				break;
			case LENGTH_TOO_LONG:
				erroStr = "电话号码长度超长";
				break;
			case FORMART_ERROR:
				erroStr = "电话格式错误";
				break;
			default:
				erroStr = "号码错误，请重新输入电话";
		}
		return erroStr;
	}

	public static String getMailURL(String mailAddr){
		// A missing or empty entry for the address falls back to a fixed default page.
		String mailURL = MGSDKConstant.mailToURL.get(mailAddr);
		if(mailURL == null || mailURL.isEmpty()){
			mailURL = "https://www.baidu.com";
		}
		return mailURL;
	}
}
