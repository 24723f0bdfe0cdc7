/*
 * Gift-bag popup dialog whose back and close buttons both finish the activity. On create it looks
 * up a list view by resource name through CusRes and creates msp in intViewEvent.
 */
package com.rallerel.mg.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;

/**
 * 礼包点击后 弹出的界面
 */
public class MGTVUserClickGiftActivity extends BaseDialogActivity {

	private MySharedPreferences msp = null;
	private ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_user_center"));
		initView();
		intViewEvent();
	}

	private void initView(){
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_click_gift_back")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_click_gift_delete")).setOnClickListener(this);
		mListView = (ListView)findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_click_listview"));
	}

	private void intViewEvent(){
		msp = new MySharedPreferences(this);

	}

	@Override
	public void onClick(View v) {
		// Back and close both finish the activity. The ids are resolved by name on each click, and
		// any other view is ignored.
		if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_click_gift_back")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_click_gift_delete")) {
			finish();
		}
	}
}
