/*
 * Shows a dialog telling the user that this guest account is already bound to a MangoTV account, a
 * QQ account or both, and offers only the matching login routes. The "login" intent extra picks
 * which row is hidden and which message is shown. The MangoTV option opens MGLoginActivity. QQ
 * login runs through the shared ThridPlatformManager with a QQAdapter, and activity results are
 * forwarded back to that manager. Back is disabled, so the cancel icon, which returns to
 * LoginChooseActivity, is the only way out besides logging in.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.imgo.activity.account.adapter.QQAdapter;
import com.rallerel.imgo.activity.account.adapter.ThridPlatformManager;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGLoginActivity;

public class VisitorChooseActivity extends BaseDialogActivity {
	private ThridPlatformManager mThridPlatformManager;

	private ImageView choose_cancel;
	private TextView rallerel_tv;
	private TextView rallerel_QQ;
	private TextView tv_msg;
	private LinearLayout ll_tv;
	private LinearLayout ll_qq;
	private String login;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_visitor_choose"));
		// Expected to be "tv" or "qq"; any other value, including null, means the account is bound
		// to both.
		login = getIntent().getStringExtra("login");
		setDialogParam();
		HunanTVSDK.addActivity(this);
		mThridPlatformManager = ThridPlatformManager.getInstance();
		initView();
	}

	private void initView() {
		tv_msg = (TextView) findViewById(CusRes.getIns().getResViewID("tv_msg"));
		rallerel_tv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_tv"));
		rallerel_QQ = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_QQ"));
		ll_tv = (LinearLayout) findViewById(CusRes.getIns().getResViewID("ll_tv"));
		ll_qq = (LinearLayout) findViewById(CusRes.getIns().getResViewID("ll_qq"));
		choose_cancel = (ImageView) findViewById(CusRes.getIns().getResViewID("rallerel_visitor_choose_cancel"));
		rallerel_tv.setOnClickListener(this);
		rallerel_QQ.setOnClickListener(this);
		choose_cancel.setOnClickListener(this);

		// Hides only the row for the method this account is not bound to; the default branch keeps
		// both rows visible.
		if ("tv".equals(login)) {
			ll_qq.setVisibility(View.GONE);
			tv_msg.setText("    "+"该游客账号已绑定芒果TV账号，请使用芒果TV账号进行登录操作");
		} else if ("qq".equals(login)) {
			ll_tv.setVisibility(View.GONE);
			tv_msg.setText("    "+"该游客账号已绑定QQ账号，请使用QQ账号进行登录操作");
		}else{
			tv_msg.setText("    "+"该游客账号已绑定芒果TV和QQ账号，请使用芒果TV或QQ账号进行登录操作");
		}

	}

	/**
	 * Deliberately empty, so the dialog cannot be dismissed with the back key.
	 */
	@Override
	public void onBackPressed() {
		

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == CusRes.getIns().getResViewID("rallerel_tv")) {
			goActivity(MGLoginActivity.class);
		} else if (v.getId() == CusRes.getIns().getResViewID("rallerel_QQ")) {
			mThridPlatformManager
					.setThridPlatformAdapter(new QQAdapter(this));
			// The QQ login completes in onActivityResult, which hands the result to this same
			// manager instance.
			mThridPlatformManager.toLogin();
		}else if (v.getId() == CusRes.getIns().getResViewID(
				"rallerel_visitor_choose_cancel")) {
			// Cancel goes back to the login chooser and closes this dialog rather than leaving it
			// on the stack.
			goActivity(LoginChooseActivity.class);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so the adapter installed by the QQ click can finish the login.
		mThridPlatformManager.onActivityResult(requestCode, resultCode, data);
		
	}

}
