/*
 * Runs a sign-in screen inside a dialog-style activity. onCreate inflates a layout found by name
 * through CusRes, wires the views, then labels seven days starting today. initView fills the three
 * tab arrays and the seven DateHolder rows. intViewEvent attaches the tab and checkbox listeners
 * and loads the user's points from the server, and gotoSign posts a sign-in request whose reply
 * updates the same points label. Both requests read the user id and account from the
 * MySharedPreferences that intViewEvent creates, so initView must run before intViewEvent, and
 * that must run before any click can reach gotoSign.
 */
package com.rallerel.mg.sdk.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 签到中心主界面
 * 
 * 
 */
public class MGTVUserSignActivity extends BaseDialogActivity {

	// 上图片TextView控件Tab
	private final TextView[] mTextViewTab = new TextView[3];

	// 下图片View控件Tab
	private final View[] mViewTab = new View[3];

	// 签到日期
	private final DateHolder[] mDateHolder = new DateHolder[7];

	// 点击签到
	private TextView mTextView_clickSign;

	// 我的积分
	private TextView mTextView_integral;

	// 签到次数
	private TextView mTextView_signNumber;

	// 封装用户信息
	MySharedPreferences msp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes
				.getInstance(getApplicationContext())
				.getResLayoutId("rallerel_sdk_mg_user_click_sign"));
		initView();
		intViewEvent();
		// setDate must run after initView because it writes into each
		// mDateHolder[i].mTextView_date; passing the current time makes label 0 show today.
		setDate(System.currentTimeMillis());
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {

		// 返回
		findViewById(
				CusRes.getIns().getResViewID("rallerel_sdk_mg_user_sign_back"))
				.setOnClickListener(this);
		// 关闭
		findViewById(
				CusRes.getIns()
						.getResViewID("rallerel_sdk_mg_user_sign_delete"))
				.setOnClickListener(this);

		// 签到规则
		findViewById(
				CusRes.getIns().getResViewID("rallerel_sdk_mg_user_sign_rule"))
				.setOnClickListener(this);

		// 显示TextView Tab 初始化
		mTextViewTab[0] = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_sign_sign_center"));
		mTextViewTab[1] = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_sign_gift_house"));
		mTextViewTab[2] = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_sign_mygift"));

		// （下划横线）显示View Tab 初始化
		mViewTab[0] = findViewById(CusRes.getIns().getResViewID(
				"rallerel_sdk_mg_user_sign_sign_center_view"));
		mViewTab[1] = findViewById(CusRes.getIns().getResViewID(
				"rallerel_sdk_mg_user_sign_gift_house_view"));
		mViewTab[2] = findViewById(CusRes.getIns().getResViewID(
				"rallerel_sdk_mg_user_sign_mygift_view"));
		// 我的积分

		mTextView_integral = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_sign_myintegral"));
		// 签到次数
		mTextView_signNumber = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_sign_mysignnumber"));
		// 点击签到
		mTextView_clickSign = (TextView) findViewById(CusRes.getIns()
				.getResViewID("rallerel_sdk_mg_user_click_sign_tv"));
		// The sign-in button uses the activity's own onClick, where it is matched by its resource
		// id rather than by a dedicated listener.
		mTextView_clickSign.setOnClickListener(this);
		// 签到日期初始化
		for (int i = 0; i < mDateHolder.length; i++) {
			// Each row's views are found by appending 0 to 6 to a fixed name, so the layout must
			// define all four ids for every row; a missing checkbox id leaves mCheckBox null, and
			// intViewEvent then fails when it attaches the listener.
			mDateHolder[i] = new DateHolder();
			mDateHolder[i].mCheckBox = (CheckBox) findViewById(CusRes.getIns()
					.getResViewID("rallerel_sdk_mg_user_sign_checkbox_" + i));
			mDateHolder[i].mLeftView = findViewById(CusRes.getIns()
					.getResViewID(
							"rallerel_sdk_mg_user_sign_checkbox_view_left_" + i));
			mDateHolder[i].mRightView = findViewById(CusRes.getIns()
					.getResViewID(
							"rallerel_sdk_mg_user_sign_checkbox_view_right_"
									+ i));
			mDateHolder[i].mTextView_date = (TextView) findViewById(CusRes.getIns()
					.getResViewID("rallerel_sdk_mg_user_sign_textview_" + i));
		}
	}

	/**
	 * 控件事件
	 */
	private void intViewEvent() {
		// 用户帐号
		msp = new MySharedPreferences(MGTVUserSignActivity.this);
		// Each listener keeps its own index, so one class serves all three tabs.
		for (int i = 0; i < mTextViewTab.length; i++) {
			mTextViewTab[i].setOnClickListener(new TabOnClickListener(i));
		}
		for (int i = 0; i < mDateHolder.length; i++) {
			mDateHolder[i].mCheckBox.setOnCheckedChangeListener(new DateCheck(
					i));
		}

		// 获取用户积分
		getUserIntegral();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click and compared in turn; back and close both just
		// finish the activity.
		if (v.getId() == CusRes
				.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_mg_user_sign_back")) {
			// 返回
			finish();
		} else if (v
				.getId() == CusRes
						.getInstance(getApplicationContext())
						.getResViewID("rallerel_sdk_mg_user_sign_delete")) {
			// 关闭
			finish();
		} else if (v.getId() == CusRes
				.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_mg_user_sign_rule")) {
			// 跳转到规则
			gotoRule();
		} else if (v.getId() == CusRes
				.getInstance(getApplicationContext())
				.getResViewID("rallerel_sdk_mg_user_click_sign_tv")) {
			// 跳转到签到
			gotoSign();
		}
	}

	/**
	 * 
	 * 跳转到签到规则
	 */
	private void gotoRule() {

	}

	/*
	 * 获取用户签到积分
	 */
	private void getUserIntegral() {

		MGHttpUtils httpUtils = new MGHttpUtils();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// msp is assigned in intViewEvent just before this method runs, so getUserInfo reads the
		// stored login data; uuid is sent as userId and loginaccount as account.
		params.put("userId", msp.getUserInfo().getUuid());
		params.put("account", msp.getUserInfo().getLoginaccount());

		// The loading dialog opened here is closed in both callbacks, on success and on failure.
		showLoadingDialog();
		httpUtils.sendJsonObjectRequest(this,
				"https://api.example/s/intgrl/getUserIntegral", params,
				new IJsonObjectResponce() {

					@Override
					public void onSuccess(JsonObject dataInfo) {

						closeLoadingDialog();
						Log.i("abc", dataInfo.toString());
						// The response must carry an integer field named integral; its value is
						// shown as a decimal string, e.g. 120 becomes "120".
						mTextView_integral.setText(String.valueOf(dataInfo.get("integral").getAsInt()));

					}

					@Override
					public void onFailed(String msg) {
						closeLoadingDialog();
						if (msg != null) {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/*
	 * 进行签到
	 */
	private void gotoSign() {

		MGHttpUtils httpUtils = new MGHttpUtils();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", msp.getUserInfo().getUuid());
		params.put("account", msp.getUserInfo().getLoginaccount());

		showLoadingDialog();
		httpUtils.sendJsonObjectRequest(this, "https://api.example/s/intgrl/sign",
				params, new IJsonObjectResponce() {

					@Override
					public void onSuccess(JsonObject dataInfo) {

						closeLoadingDialog();
						if (dataInfo != null) {
							try {
								// Converting to an org.json object lets optInt return 0 when
								// integral is missing or not numeric, so a reply without the field
								// shows "0".
								JSONObject obj = new JSONObject(dataInfo
										.toString());
								int integral = obj.optInt("integral");
								mTextView_integral.setText(String.valueOf(integral));

							} catch (JSONException e) {
								// A parse failure is only printed, and the label keeps its
								// previous value.
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailed(String msg) {
						closeLoadingDialog();
						if (msg != null) {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 
	 * 显示签到中心
	 * 
	 * @param pos
	 */
	private void showSignCenter(int pos) {
		// Each tab handler shows a toast and then moves the underline; no other content is
		// switched here.
		Toast.makeText(this, "显示签到中心", Toast.LENGTH_SHORT).show();
		showAnim(pos);
	}

	/**
	 * 
	 * 显示礼品屋
	 * 
	 * @param pos
	 */
	private void showGiftHouse(int pos) {
		Toast.makeText(this, "显示礼品屋", Toast.LENGTH_SHORT).show();
		showAnim(pos);
	}

	/**
	 * 
	 * 显示我的礼品
	 * 
	 * @param pos
	 */
	private void showMyGift(int pos) {
		Toast.makeText(this, "显示我的礼品", Toast.LENGTH_SHORT).show();
		showAnim(pos);
	}

	/**
	 * Shows the underline at pos and hides every other one with GONE; for pos 1, index 1 is shown
	 * and indexes 0 and 2 are hidden. pos must be 0 to 2 to stay inside mViewTab.
	 */
	private void showAnim(int pos) {
		mViewTab[pos].setVisibility(View.VISIBLE);
		for (int i = 0; i < mViewTab.length; i++) {
			if (pos != i) {
				mViewTab[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * Tab 点击切换
	 */
	class TabOnClickListener implements View.OnClickListener {
		int pos;

		TabOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// intViewEvent only creates listeners with 0, 1 or 2, so each case maps one tab to its
			// handler; any other value would do nothing.
			switch (pos) {
			case 0:
				showSignCenter(0);
				break;
			case 1:
				showGiftHouse(1);
				break;
			case 2:
				showMyGift(2);
				break;
			}
		}
	}

	/**
	 * 
	 * 日期
	 * 
	 * 
	 */
	class DateHolder {
		/**
		 * One day in the seven-day strip: a checkbox, a connector on each side of it, and its date
		 * label.
		 */
		CheckBox mCheckBox;

		View mLeftView;

		View mRightView;

		TextView mTextView_date;
	}

	/**
	 * The link between days i and i+1 is drawn as the mRightView of i together with the mLeftView
	 * of i+1; it appears only when both boxes are checked and disappears when either is unchecked.
	 */
	class DateCheck implements CompoundButton.OnCheckedChangeListener {

		int pos;

		DateCheck(int pos) {
			this.pos = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Position 0 has no left neighbour and position 6 has no right one, so those branches
			// touch only one side and stay inside the array of seven. For example, checking box 3
			// while boxes 2 and 4 are checked shows both of its links, and unchecking box 3 hides
			// all four connector views.
			if (pos == 0) {
				if (isChecked) {
					if (mDateHolder[pos + 1].mCheckBox.isChecked()) {
						// Checking a box draws a link only toward a neighbour that is already
						// checked.
						mDateHolder[pos].mRightView.setVisibility(View.VISIBLE);
						mDateHolder[pos + 1].mLeftView
								.setVisibility(View.VISIBLE);
					}
				} else {
					// Unchecking hides the link whatever state the neighbour is in.
					mDateHolder[pos].mRightView.setVisibility(View.INVISIBLE);
					mDateHolder[pos + 1].mLeftView
							.setVisibility(View.INVISIBLE);
				}
			} else if (pos == 6) {
				if (isChecked) {
					if (mDateHolder[pos - 1].mCheckBox.isChecked()) {
						mDateHolder[pos].mLeftView.setVisibility(View.VISIBLE);
						mDateHolder[pos - 1].mRightView
								.setVisibility(View.VISIBLE);
					}
				} else {
					mDateHolder[pos].mLeftView.setVisibility(View.INVISIBLE);
					mDateHolder[pos - 1].mRightView
							.setVisibility(View.INVISIBLE);
				}
			} else {
				if (isChecked) {
					if (mDateHolder[pos - 1].mCheckBox.isChecked()) {
						mDateHolder[pos].mLeftView.setVisibility(View.VISIBLE);
						mDateHolder[pos - 1].mRightView
								.setVisibility(View.VISIBLE);
					}
					if (mDateHolder[pos + 1].mCheckBox.isChecked()) {
						mDateHolder[pos].mRightView.setVisibility(View.VISIBLE);
						mDateHolder[pos + 1].mLeftView
								.setVisibility(View.VISIBLE);
					}
				} else {
					mDateHolder[pos].mLeftView.setVisibility(View.INVISIBLE);
					mDateHolder[pos - 1].mRightView
							.setVisibility(View.INVISIBLE);
					mDateHolder[pos].mRightView.setVisibility(View.INVISIBLE);
					mDateHolder[pos + 1].mLeftView
							.setVisibility(View.INVISIBLE);
				}
			}

		}

	}

	/**
	 * 
	 * 设置签到日期
	 * 
	 */
	private void setDate(long millionSeconds) {
		// The calendar uses the device's default time zone, so the dates follow local time.
		Calendar c = Calendar.getInstance();// 获得一个日历的实例
		c.setTimeInMillis(millionSeconds);
		for (int i = 0; i < mDateHolder.length; i++) {
			// Label i shows the given day plus i days. The add of -i below restores the base, so
			// offsets never pile up. For example, from 30 January, labels 0 to 2 read 1.30, 1.31
			// and 2.1, because add rolls over month ends.
			c.add(Calendar.DAY_OF_WEEK, i);
			// Calendar.MONTH counts from zero, hence the +1; labels are month.day without padding,
			// e.g. 3.5 for 5 March.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			mDateHolder[i].mTextView_date.setText(month + "." + day);
			c.add(Calendar.DAY_OF_WEEK, -i);
		}
	}
}
