/*
 * Collects a name, a phone number and feedback text, and posts them to the report endpoint. Each
 * field gets a MyTextWatcher that shows a hint when the field is empty and stores its emptiness in
 * one of three shared flags. The submit button is enabled only when all three flags are false.
 * commitFeedback shows a loading dialog and sends the trimmed texts. On success it closes the
 * screen; on failure it closes the dialog and shows the server's message or a default one.
 */
package com.rallerel.imgo.activity.actioncenter.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.CusRes;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 用户反馈
 */
public class UserFeedbackActivity extends BaseActivity implements OnClickListener {
	private EditText mEt_feedback_content; // 反馈内容输入模块
	/**
	 * Background resource ids: the focus one is applied to a non-empty field and the unfocus one
	 * to an empty field, both by MyTextWatcher.
	 */
	private int drawable_focus;
	private int drawable_unfocus;
	private Button mButton;
	private TextView mTv_feedback_tips;
	/**
	 * All three start true because the fields are empty at creation; MyTextWatcher updates them.
	 */
	private boolean nameIsEmpty = true;
	private boolean phoneIsEmpty = true;
	private boolean contentIsEmpty = true;
	private TextView mTv_name_tips;

	private EditText mTv_name;


	private TextView mTv_phone_tips;

	private EditText mTv_phone;
	private CusRes cusRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView adds content, so it
		// must stay above that call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cusRes = CusRes.getInstance(getApplicationContext());
		setContentView(CusRes.getIns().getResLayoutId("rallerel_user_feedback"));
		initView();
	}

	private void initView() {
		mTv_name_tips = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_name_tips"));
		mTv_name = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_name"));
		mTv_phone_tips = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_phone_tips"));
		mTv_phone = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_phone"));
		mTv_feedback_tips = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_content_tips"));
		mEt_feedback_content = (EditText) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_content"));
		drawable_focus = CusRes.getIns().getDrawableId("rallerel_user_back_input_bg");
		drawable_unfocus = CusRes.getIns().getDrawableId("rallerel_user_back_input_bg_unfocus");
		mButton = (Button) findViewById(CusRes.getIns().getResViewID("rallerel_feedback_commit"));
		mButton.setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_user_back_back_img")).setOnClickListener(this);
		// The int picks which flag the watcher updates (0 name, 1 phone, 2 content); the strings
		// are hints meaning "enter a valid name", "enter a valid phone number" and "cannot be
		// empty".
		emptyNotifyCotent(mTv_name, 0, mTv_name_tips,"请输入有效的姓名");
		emptyNotifyCotent(mTv_phone, 1, mTv_phone_tips,"请输入有效的手机号");
		emptyNotifyCotent(mEt_feedback_content, 2, mTv_feedback_tips,"不能为空");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CusRes.getIns().getResViewID("rallerel_user_back_back_img")) {
			finish();
		}else if(v.getId() == CusRes.getIns().getResViewID("rallerel_feedback_commit")){
			commitFeedback();
		}
	}

	/**
	 * 提交反馈
	 */
	private void commitFeedback() {
		// Trimming happens only here, while the watchers test the untrimmed text, so a field
		// holding only spaces counts as filled and is sent as an empty string.
		String name = mTv_name.getText().toString().trim();
		String phone = mTv_phone.getText().toString().trim();
		String content = mEt_feedback_content.getText().toString().trim();
		String operation = "";
		String url =  RequestUrlBuild.getUrl_report();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("content", content);
		param.put("name", name);
		param.put("phone", phone);
		// The dialog is closed explicitly only on failure; on success the activity finishes
		// instead.
		showLoadingDialog();
		new NetWorkManager(this, operation, url, param, new DataResponceListener() {
			@Override
			public void onSuccess(JsonObject dataInfo) {
				// The toast uses the application context because the activity is already
				// finishing.
				finish();
				Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailed(String throwable) {
				closeLoadingDialog();
				// The server's message is shown when present; if it is null, a fixed text meaning
				// "feedback failed" is shown instead.
				if (throwable!=null) {
					Toast.makeText(getApplicationContext(), throwable, Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(getApplicationContext(), "反馈失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Attaches one watcher per field; i selects which emptiness flag that watcher updates.
	 */
	private void emptyNotifyCotent(EditText mEditText, int i, TextView mTextView,String content) {
		mEditText.addTextChangedListener(new MyTextWatcher(i, mEditText, mTextView, content));
	}

	/**
	 * 输入框监听
	 */
	class MyTextWatcher implements TextWatcher {
		String content;
		int i;
		EditText mEditText;
		TextView mTextView;

		public MyTextWatcher(int i, EditText mEditText, TextView mTextView,String content) {
			this.i = i;
			this.mEditText = mEditText;
			this.mTextView = mTextView;
			this.content = content;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// TextUtils.isEmpty is true only for null or zero length, so a single space counts as
			// content.
			if (TextUtils.isEmpty(s)) {
				mTextView.setText(content);
				mEditText.setBackgroundResource(drawable_unfocus);
				if (i == 0) {
					nameIsEmpty = true;
				} else if (i == 1) {
					phoneIsEmpty = true;
				} else if (i == 2) {
					contentIsEmpty = true;
				}
				// Any empty flag disables and greys the button; for example, clearing the phone
				// after all three fields were filled sets phoneIsEmpty and disables it.
				if (nameIsEmpty || phoneIsEmpty || contentIsEmpty) {
					mButton.setEnabled(false);
					mButton.setBackgroundColor(0x33333333);
				}
			} else {
				mTextView.setText("");
				mEditText.setBackgroundResource(drawable_focus);
				if (i == 0) {
					nameIsEmpty = false;
				} else if (i == 1) {
					phoneIsEmpty = false;
				} else if (i == 2) {
					contentIsEmpty = false;
				}
				// The button is enabled only when this change leaves all three flags false; for
				// example, typing into the last empty field turns it on with an opaque highlight
				// colour.
				if (!nameIsEmpty && !phoneIsEmpty && !contentIsEmpty) {
					mButton.setEnabled(true);
					mButton.setBackgroundColor(0xFFFF6600);
				}
			}

		}


		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
