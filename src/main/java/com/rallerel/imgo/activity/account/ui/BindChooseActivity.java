/*
 * Offers a logged-in account the choice of binding to a Mango account or to QQ, or of closing the
 * dialog. The Mango option hands the cached user's uuid to MGLoginActivity in bind mode. The QQ
 * option runs through the shared ThridPlatformManager, and activity results are forwarded to it so
 * that the QQ flow can complete.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.imgo.activity.account.adapter.QQAdapter;
import com.rallerel.imgo.activity.account.adapter.ThridPlatformManager;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGLoginActivity;

public class BindChooseActivity extends BaseDialogActivity {

	private TextView rallerel_username;
	private TextView rallerel_bindTv;
	private TextView rallerel_bindQQ;
	private ImageView rallerel_login_choose_cancel;
	/**
	 * Taken from the singleton in onCreate; the adapter set on it in onClick determines which
	 * platform toLogin and onActivityResult go to.
	 */
	private ThridPlatformManager mThridPlatformManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_bind_choose"));
		setDialogParam();
		HunanTVSDK.addActivity(this);
		mThridPlatformManager = ThridPlatformManager.getInstance();
		initView();
	}

	private void initView() {
		rallerel_username = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_username"));
		rallerel_bindTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_bindTv"));
		rallerel_bindQQ = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_bindQQ"));
		rallerel_login_choose_cancel = (ImageView) findViewById(CusRes.getIns().getResViewID("rallerel_login_choose_cancel"));
		rallerel_login_choose_cancel.setOnClickListener(this);
		rallerel_bindTv.setOnClickListener(this);
		rallerel_bindQQ.setOnClickListener(this);
		// Requires a cached user in prefs; the login account shown here is the one that will be
		// bound.
		rallerel_username.setText(mPrefs.getUserInfo().getLoginaccount());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == CusRes.getIns().getResViewID("rallerel_bindTv")) {// 绑定芒果帐号
			Intent intent = new Intent(this, MGLoginActivity.class);
			// The "bind" extra set to "yes" plus the visitor's uuid put MGLoginActivity into
			// binding this account rather than a plain login.
			intent.putExtra("bind", "yes");
			intent.putExtra("visitorId", mPrefs.getUserInfo().getUuid());
			goActivity(intent);
			finish();
		} else if (id == CusRes.getIns().getResViewID("rallerel_bindQQ")) {// 绑定qq
			// The adapter is replaced on each click before toLogin, so the manager always drives
			// the QQ flow from here.
			mThridPlatformManager.setThridPlatformAdapter(new QQAdapter(this, true));
			mThridPlatformManager.toLogin();
		} else if (id == CusRes.getIns().getResViewID("rallerel_login_choose_cancel")) {// 窗口取消
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed because the QQ login reports back through this activity's result,
		// not the manager's.
		mThridPlatformManager.onActivityResult(requestCode, resultCode, data);
	}

}
