/*
 * Shows a short toast with the given text through a static helper, needing no instance.
 */
package com.rallerel.imgo.activity.base.diy;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context mContext, String content) {      
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();   
	}
}
