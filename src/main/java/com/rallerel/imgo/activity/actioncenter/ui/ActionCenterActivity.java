/*
 * Shows the signed-in user's nickname, a set of shortcut buttons and a paged list of activities
 * fetched from the server into a pull-to-refresh list. onCreate builds the views, wiring the
 * buttons to onClick and the adapter to onItemClick, then requests page mPageNo. getActivityList
 * appends the results to mDataList, which the adapter also reads, and stops the refresh spinner on
 * both success and failure. A pull-to-refresh clears that list and fetches again from page 1.
 * Activity, gift and list-item clicks open another installed app when it is present, and otherwise
 * open a web page in the browser.
 */
package com.rallerel.imgo.activity.actioncenter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.actioncenter.adapter.ActionCenterAdapter;
import com.rallerel.imgo.activity.actioncenter.bean.GameActivityInfo;
import com.rallerel.imgo.activity.base.BaseRefeshActivity;
import com.rallerel.imgo.activity.base.adapter.BaseRefreshAdapter;
import com.rallerel.imgo.activity.bill.ui.PayRecordActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.ArrayDataResponceListener;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.TelNumMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @ClassName: ActionCenterActivity
 * @Description: 活动中心页面
 */
public class ActionCenterActivity extends BaseRefeshActivity implements View.OnClickListener, BaseRefreshAdapter.BaseRefreshItemClickListener {

	private ImageView mAccountIv = null; // 用户头像

	private TextView mAccountNameTv = null; // 用户昵称

	private ActionCenterAdapter mActionCenterAdapter = null;

	/**
	 * Handed to mActionCenterAdapter in initView, so every add or clear here must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<GameActivityInfo> mDataList = null;

	/**
	 * Sent as pageNo with mPageSize items per page; onRecyclerViewRefresh resets it to 1 before it
	 * fetches again.
	 */
	private int mPageNo = 1;
	private int mPageSize = 5;

	private CusRes cusRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CusRes.getInstance is called here, before any CusRes.getIns() resource lookup in this
		// activity.
		cusRes = CusRes.getInstance(getApplicationContext());
		setContentView(CusRes.getIns().getResLayoutId("rallerel_actioncenter_main"));
		// initView and getActivityList use mRecyclerView, mSwipeRefresh and mPrefs, which this
		// class does not declare, so both run only after super.onCreate.
		super.onCreate(savedInstanceState);
		initView();
		getActivityList();
	}

	private void initView() {
		mAccountIv = (ImageView) findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_account_iv"));

		mAccountNameTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_account_name_tv"));
		// Prefixes the nickname with a label meaning "user nickname:".
		mAccountNameTv.setText("用户昵称：" + mPrefs.getUserInfo().getNickname());
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_activity_btn")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_gift_btn")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_more_btn")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_record_btn")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_serivce_btn")).setOnClickListener(this);
		findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_switch_btn")).setOnClickListener(this);
		tv_visitor = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_actioncenter_visitorbind_tv"));
		tv_visitor.setOnClickListener(this);
		// The visitor-bind text shows only when a ticket exists and starts with "mghy_"; the null
		// check runs first, so startsWith is never called on null.
		if (mPrefs.getTiket()!=null && mPrefs.getTiket().startsWith("mghy_")) {
			tv_visitor.setVisibility(View.VISIBLE);
		}else{
			tv_visitor.setVisibility(View.GONE);
		}
		// getActivityList and onRecyclerViewRefresh change this list and then call
		// notifyDataSetChanged on the adapter built from it.
		mDataList = new ArrayList<GameActivityInfo>();
		mActionCenterAdapter = new ActionCenterAdapter(this,mDataList);
		mActionCenterAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mActionCenterAdapter);
	}

	private TextView tv_visitor;
	/**
	 * @Description: 获取活动列表
	 */
	private void getActivityList() {
		String operation = "getActivityList";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> param = new HashMap<String, Object>();
		// On the first load the request asks for page 1 with 5 items.
		param.put("pageNo", mPageNo);
		param.put("pageSize", mPageSize);
		System.out.println("================pageNo:"+mPageNo);
		new NetWorkManager(this, operation, url, param, new ArrayDataResponceListener() {
			@Override
			public void onSuccess(JsonArray dataInfo) {
				// A TypeToken is needed because a generic List type cannot be passed as a plain
				// class; the cast to ArrayList relies on Gson building an ArrayList for a List
				// type.
				ArrayList<GameActivityInfo> dataList = new Gson().fromJson
						(dataInfo, new TypeToken<List<GameActivityInfo>>() {
						}.getType());
				// Items are appended rather than replacing the old ones, so a refresh must clear
				// mDataList first, as onRecyclerViewRefresh does.
				for (int i = 0; i < dataList.size(); i++) {
					mDataList.add(dataList.get(i));
				}
				mSwipeRefresh.setRefreshing(false);
				mActionCenterAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String throwable) {
				// On failure the list keeps whatever it already holds, and only the spinner stops.
				mSwipeRefresh.setRefreshing(false);
			}
		});
	}

	@Override
	public void onRecyclerViewRefresh() {
		// 刷新活动列表
		mDataList.clear();
		// Redrawing the emptied list right away removes the old items while the new page loads.
		mActionCenterAdapter.notifyDataSetChanged();
		mPageNo = 1;
		getActivityList();
	}

	@Override
	public void onLoadRefresh() {
	}

	@Override
	public void onClick(View v) {
		// The ids are looked up by name at run time rather than taken from constants, so this is
		// an if-else chain instead of a switch.
		int id = v.getId();
		if (id == CusRes.getIns().getResViewID("rallerel_actioncenter_activity_btn")) { // 活动
			// If that package is installed, JumpToAnathorApp gets the package, a target class name
			// and one more string; otherwise the browser opens a fixed page.
			boolean appInstalled = AndroidTools.isAppInstalled(this, "com.rallerel.imgo.activity");
			if (appInstalled) {
				AndroidTools.JumpToAnathorApp(this, "com.rallerel.imgo.activity", "com.talvibex.activity.GameHallActivityCenterActivity", "com.mangohall.activity");
			} else {
				Uri uri = Uri.parse("http://www.video-portal.example/app/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		} else if (id == CusRes.getIns().getResViewID("rallerel_actioncenter_gift_btn")) { //礼包
			boolean appInstalled = AndroidTools.isAppInstalled(this, "com.rallerel.imgo.activity");
			if (appInstalled) {
				AndroidTools.JumpToAnathorApp(this, "com.rallerel.imgo.activity", "com.talvibex.activity.GameHallGiftsActivity", "com.mangohall.gift");
			} else {
				Uri uri = Uri.parse("http://www.video-portal.example/app/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		} else if ((id == CusRes.getIns().getResViewID("rallerel_actioncenter_more_btn"))) {
			// Accounts whose login passes TelNumMatch.isMobileNO get a message saying the activity
			// is not open yet; all other accounts are told it is limited to phone users.
			boolean result = TelNumMatch
					.isMobileNO(mPrefs.getUserInfo().getLoginaccount());
			if (!result) {
				Toast.makeText(this, "该活动仅限手机用户参与", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "活动暂未开放，敬请期待！", Toast.LENGTH_LONG).show();
			}
		} else if (id == CusRes.getIns().getResViewID("rallerel_actioncenter_record_btn")) { // 交易记录
			goActivity(PayRecordActivity.class);
		} else if (id == CusRes.getIns().getResViewID("rallerel_actioncenter_serivce_btn")) { // 客服
			// This check uses contains, while initView uses startsWith, so a ticket with "mghy_"
			// anywhere in it also leads to DialogActivity here.
			if (mPrefs.getTiket() != null && mPrefs.getTiket().contains("mghy_")) {
				goActivity(DialogActivity.class);
			}else{
				startActivity(new Intent(this,UserFeedbackActivity.class));
			}
		} else if (id == CusRes.getIns().getResViewID("rallerel_actioncenter_switch_btn")) { // 切换账号
			// Switching accounts only closes this screen.
			finish();
		}else if(id == CusRes.getIns().getResViewID("rallerel_actioncenter_visitorbind_tv")){
			goActivity(DialogActivity.class);
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		// position indexes mDataList directly, so it relies on the adapter showing this list in
		// the same order; the item's id goes to JumpToAnathorApp as its last argument.
		String id = mDataList.get(position).getId();
		boolean appInstalled = AndroidTools.isAppInstalled(this, "com.rallerel.imgo.activity");
		if (appInstalled) {
			AndroidTools.JumpToAnathorApp(this, "com.rallerel.imgo.activity", "com.talvibex.activity.GameHallActivityDetailActivity", "com.mangohall.activitydetail",id);
		} else {
			Uri uri = Uri.parse("http://www.video-portal.example/app/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
}
