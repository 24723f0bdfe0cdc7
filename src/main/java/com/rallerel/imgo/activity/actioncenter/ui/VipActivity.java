/*
 * Loads a list of recommended games from an activity endpoint into a four-column grid, and lets
 * the user claim a redemption code or look up earlier ones. onCreate sets up an HttpUtils with
 * zero cache expiry, then builds the views, then requests the game list. A successful game-list
 * response refills the list shared with the adapter and stores the batch id that the claim button
 * later sends. Claim and history results are shown in a dialog with a button that copies the code
 * to the clipboard. Every request goes through NetWorkManager to the same activity URL and differs
 * only in operation name and parameters.
 */
package com.rallerel.imgo.activity.actioncenter.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallerel.imgo.activity.base.BaseActivity;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.bean.VipCodeInfo;
import com.rallerel.imgo.activity.net.listener.ArrayDataResponceListener;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.talvibex.download.GHGameInfo;
import com.talvibex.download.GHRecomGameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity {




	/**
	 * Holds the first recommended entry's batch id; it stays empty until the game list loads, so a
	 * claim made before that sends an empty batchId.
	 */
	private String batchId = "";
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	VipAdapter vipAdapter;
	private RecyclerView rv;
	/**
	 * This same list instance is given to VipAdapter, so it is changed in place with clear and
	 * addAll rather than replaced, which keeps the adapter's reference valid.
	 */
	private List<GHGameInfo> list = new ArrayList<GHGameInfo>();
	private TextView tv_title;
	private TextView tv_btn;
	private TextView tv_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resLayoutId = cusRes.getResLayoutId("rallerel_activity_vip");
		setContentView(resLayoutId);

		httpUtils = new HttpUtils();
		// Both the current and the default cache expiry are set to zero, so cached responses
		// expire at once.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");

		bitmapUtils = new BitmapUtils(this);
		
		// initView must run before initData because the success callback writes to tv_title,
		// tv_btn and vipAdapter, which only initView assigns.
		initView();
		initData();
	}

	/**
	 * 初始化信息
	 */
	private void initData() {
		String operation = "getRecomGameList";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> params = new HashMap<String, Object>();
		// A fixed code selects which activity's recommended games the server returns.
		params.put("code", "RTYX");

		new NetWorkManager(this, operation, url, params, new ArrayDataResponceListener() {
			@Override
			public void onSuccess(JsonArray dataInfo) {
				System.out.println("==============onSuccess=============");
				ArrayList<GHRecomGameInfo> dataList = new Gson().fromJson(dataInfo, new TypeToken<List<GHRecomGameInfo>>() {
				}.getType());
				// A null or empty response leaves the title, button text, batchId and grid
				// unchanged.
				if (dataList == null || dataList.size() <= 0) {
					return;
				}
				// Title, button label and batchId come from the first entry only; a blank title or
				// label keeps the layout's default text.
				if (!TextUtils.isEmpty(dataList.get(0).getSdkActivity().getTitle())) {
					tv_title.setText(dataList.get(0).getSdkActivity().getTitle());
				}
				if (!TextUtils.isEmpty(dataList.get(0).getSdkActivity().getBtnTitle())) {
					tv_btn.setText(dataList.get(0).getSdkActivity().getBtnTitle());
				}
				batchId = dataList.get(0).getSdkActivity().getBatchId();
				List<GHGameInfo> l = new ArrayList<GHGameInfo>();
				// Each game is tagged with its own entry's batch id, so entries from batches A and
				// B give games carrying A and B, while the batchId field holds only A.
				for (int i = 0; i < dataList.size(); i++) {
					GHGameInfo game = dataList.get(i).getGame();
					game.setBatchId(dataList.get(i).getSdkActivity().getBatchId());
					l.add(game);
				}
				// The new list is built first and then swapped in, so an exception while building
				// it leaves the previous contents shown.
				list.clear();
				list.addAll(l);

				vipAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailed(String throwable) {

				System.out.println("==============onFailed=============");

			}
		});

	}

	private void initView() {
		tv_title = (TextView) findViewById(cusRes.getResViewID("tv_title"));
		tv_btn = (TextView) findViewById(cusRes.getResViewID("tv_btn"));

		rv = (RecyclerView) findViewById(cusRes.getResViewID("rallerel_recyclerview_vip"));
		tv_history = (TextView) findViewById(cusRes.getResViewID("tv_history"));

		// The grid shows four items per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		rv.setLayoutManager(gridLayoutManager);

		rv.setItemAnimator(new DefaultItemAnimator());

		vipAdapter = new VipAdapter(this, list, bitmapUtils);
		rv.setAdapter(vipAdapter);

		tv_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVip();
			}
		});

		tv_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHistory();
			}
		});
	}

	/**
	 * 查询兑换码记录
	 */
	private void getHistory() {
		String operation = "getActCodeRecord";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> params = new HashMap<String, Object>();
		// History is looked up by the logged-in user's uuid, which mPrefs must already hold.
		params.put("userId", mPrefs.getUserInfo().getUuid());
		new NetWorkManager(this, operation, url, params, new ArrayDataResponceListener() {
			@Override
			public void onSuccess(JsonArray dataInfo) {
				ArrayList<VipCodeInfo> dataList = new Gson().fromJson(dataInfo, new TypeToken<List<VipCodeInfo>>() {
				}.getType());
				if (dataList == null || dataList.size() <= 0) {
					return;
				}
				// Only the first record's code is shown and later records are ignored; code is
				// final so the copy listener can read it.
				final String code = dataList.get(0).getCode();
				dataList.get(0).getReceiverDate();
				AlertDialog.Builder builder = new AlertDialog.Builder(VipActivity.this);
				builder.setTitle("提示");
				builder.setMessage("恭喜您，获得七日芒果TV会员体验卡，兑换码为："+code+"，兑换方式为在芒果TV客户端内进入个人中心内进行会员卡兑换");
				builder.setPositiveButton("复制兑换码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 得到剪贴板管理器
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(code);
						Toast.makeText(VipActivity.this, "复制成功",Toast.LENGTH_LONG).show();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public void onFailed(String throwable) {

				Toast.makeText(VipActivity.this,"onFailed"+throwable,Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 上报游戏下载
	 */
	private void uploadDownload(Context context, String batchId, String userId, String gameId, String userName, String
			nickName) {
		// Reports a download for a given batch, user and game; both callbacks are empty, so the
		// outcome is never acted on.
		String operation = "download";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("batchId", batchId);
		params.put("userId", userId);
		params.put("gameId", gameId);
		params.put("userName", userName);
		params.put("nickName", nickName);
		new NetWorkManager(context, operation, url, params, new DataResponceListener() {
			@Override
			public void onSuccess(JsonObject dataInfo) {

			}

			@Override
			public void onFailed(String throwable) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取兑换码
	 */
	private void getVip() {
		String operation = "getActivityCode";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> params = new HashMap<String, Object>();
		// batchId is whatever the last game-list load stored, or the empty string if no load has
		// succeeded yet.
		params.put("batchId", batchId);
		params.put("userId", mPrefs.getUserInfo().getUuid());

		new NetWorkManager(this, operation, url, params, new DataResponceListener() {
			@Override
			public void onSuccess(JsonObject dataInfo) {
				// The response object is parsed straight into VipCodeInfo, and the dialog text and
				// copy button both read its code.
				final VipCodeInfo vipCodeInfo = new Gson().fromJson(dataInfo, VipCodeInfo.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(VipActivity.this);
				builder.setTitle("提示");
				builder.setMessage("恭喜您，获得七日芒果TV会员体验卡，兑换码为："+vipCodeInfo.getCode()+"，兑换方式为在芒果TV客户端内进入个人中心内进行会员卡兑换");
				builder.setPositiveButton("复制兑换码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 得到剪贴板管理器
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(vipCodeInfo.getCode());
						Toast.makeText(VipActivity.this, "复制成功",Toast.LENGTH_LONG).show();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public void onFailed(String throwable) {
				// Falls back to a fixed failure message when the error text is null.
				Toast.makeText(VipActivity.this, throwable != null ? throwable : "获取兑换码失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
