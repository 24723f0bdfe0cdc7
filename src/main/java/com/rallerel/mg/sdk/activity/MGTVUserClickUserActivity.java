/*
 * User popup dialog inflated from the click-center layout. Its back and close buttons both finish
 * the activity, and intViewEvent creates msp.
 */
package com.rallerel.mg.sdk.activity;

import android.os.Bundle;
import android.view.View;

import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;

public class MGTVUserClickUserActivity extends BaseDialogActivity {

	private MySharedPreferences msp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_user_click_center"));
		initView();
		intViewEvent();
	}

	private void initView(){
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_click_gift_back")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_click_gift_delete")).setOnClickListener(this);
	}

	private void intViewEvent(){
		msp = new MySharedPreferences(this);

	}

	@Override
	public void onClick(View v) {
		// Both ids lead to finish; they are resolved by name on every click, and other views are
		// ignored.
		if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_click_gift_back")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_click_gift_delete")) {
			finish();
		}
	}
}
