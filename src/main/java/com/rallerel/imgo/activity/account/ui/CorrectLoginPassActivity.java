/*
 * Lets the user change their login password from a dialog with old and new password fields. A
 * submit tap calls tvChangepwd, which takes the account name from the launching intent's
 * loginAccount extra, RSA-encrypts both passwords and sends a tvChangepwd request to the account
 * endpoint. Either outcome only shows a toast, and the dialog stays open until cancel is tapped.
 */
package com.rallerel.imgo.activity.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.aes.RSAUtil;

import java.util.HashMap;

public class CorrectLoginPassActivity extends BaseDialogActivity {

	private View mCancel = null;
	private EditText mNewPassEdt = null;
	private EditText mOldPassEdt = null;
	private Button mSubmitBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_correct_login_pass"));
		setDialogParam();
		initView();
	}

	private void initView() {

		mCancel = findViewById(CusRes.getIns().getResViewID("rallerel_correct_login_cancel_iv"));
		mNewPassEdt = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_correct_login_new_pass_et"));
		mOldPassEdt = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_correct_login_old_pass_et"));
		mSubmitBtn = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_correct_login_submit_btn"));

		mCancel.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * tvChangepwd 修改登录密码
	 */
	private void tvChangepwd() {
		// Without a network only a toast is shown and no request is sent.
		if (!AndroidTools.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String operation = "tvChangepwd";
			String url = RequestUrlBuild.getUrl_account();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The username comes from the launching intent, so the caller must pass the
			// loginAccount extra or null is sent.
			params.put("username", getIntent().getStringExtra("loginAccount"));
			String odlPass = "";
			String newpwd = "";
			// Both passwords use the same public key; if either encryption throws, the values not
			// yet set stay empty and the request is still sent.
			try {
				odlPass = RSAUtil.encryptByPublicKey(mOldPassEdt.getText().toString().getBytes(),
						RSAUtil.getPublicKey());
				newpwd = RSAUtil.encryptByPublicKey(mNewPassEdt.getText().toString().getBytes(),
						RSAUtil.getPublicKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("oldpwd", odlPass);
			params.put("newpwd", newpwd);

			new NetWorkManager(this, operation, url, params, new DataResponceListener() {

				@Override
				public void onSuccess(JsonObject dataInfo) {
					showToast("修改成功");
				}

				@Override
				public void onFailed(String msg) {
					// The server message is ignored here; every failure shows the same retry
					// toast.
					showToast("修改密码出现异常，请重试");
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == CusRes.getIns().getResViewID("rallerel_correct_login_cancel_iv")) {
			finish();
		} else if (v.getId() == CusRes.getIns().getResViewID("rallerel_correct_login_submit_btn")) {
			// Fields are not checked for emptiness before submitting, so empty passwords are
			// encrypted and sent.
			tvChangepwd();
		}
	}
}
