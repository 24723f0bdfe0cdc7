/*
 * Shows the signed-in user's profile in a dialog and hides the floating view while the screen
 * exists. On create it reads the saved user info from MySharedPreferences to fill the avatar, id
 * and account fields. It then requests the first page of gift bags for this user and package and
 * logs the reply. The sign button opens the sign-in activity.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.utils.MGFloatViewManager;

import java.util.HashMap;

/**
 * 个人中心
 */
public class MGTVUserCenterActivity extends BaseDialogActivity {

	private TextView mTextView_id, mTextView_accout;
	private ImageView mImageView_portrait;
	private MySharedPreferences msp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with show() in onDestroy, so the floating view is hidden only while this screen
		// is alive.
		MGFloatViewManager.getInstance(getApplicationContext()).hide();
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_user_center"));
		initView();
		intViewEvent();
		// Must run after intViewEvent, which creates msp, the source of the user id this request
		// sends.
		getGiftBagList();
	}

	private void initView(){
		mTextView_id = (TextView)findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_center_id"));
		mTextView_accout = (TextView)findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_center_account"));
		mImageView_portrait = (ImageView)findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_center_portrait"));
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_center_delete")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_sdk_mg_user_center_sign")).setOnClickListener(this);
	}

	private void intViewEvent(){
		msp = new MySharedPreferences(this);
		//显示头像
		String portrailUrl = msp.getUserInfo().getAvatar();
		Log.i("portrailUrl", portrailUrl);
		Glide.with(this).load("http://api.example"+ portrailUrl).error(CusRes.getIns().getResDrawable("rallerel_sdk_mg_user_person")).into(mImageView_portrait);
		//显示用户ID
		mTextView_id.setText(msp.getUserInfo().getUuid());
		// A TextView must be selected for marquee ellipsizing to scroll, so a long id can move
		// when the layout sets marquee.
		mTextView_id.setSelected(true);
		//显示登录账号
		mTextView_accout.setText("账号: "+msp.getUserInfo().getLoginaccount());
	}


	//获取礼包数据列表
	private void getGiftBagList(){
		String url = "http://api.example/s/giftbag/getGiftbagList";

		MGHttpUtils httpUtils = new MGHttpUtils();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", msp.getUserInfo().getUuid());
		params.put("packageName", getPackageName());
		// Requests page 1 with 10 items per page; both values are sent as strings.
		params.put("pageNo", "1");
		params.put("pageSize", "10");

		showLoadingDialog();
		httpUtils.sendJsonObjectRequest(this, url, params, new IJsonObjectResponce() {

			@Override
			public void onSuccess(JsonObject dataInfo) {
				closeLoadingDialog();
				Log.i("abc",dataInfo.toString());
			}

			@Override
			public void onFailed(String msg) {
				closeLoadingDialog();
				// A null failure message closes the loading dialog without showing a toast.
				if(msg!=null){
					Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_center_delete")) {
			finish();
		}else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_mg_user_center_sign")) {
			//签到
			gotoSign();
		}
	}

	private void gotoSign(){
		startActivity(new Intent(MGTVUserCenterActivity.this, MGTVUserSignActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MGFloatViewManager.getInstance(getApplicationContext()).show();
	}
}
