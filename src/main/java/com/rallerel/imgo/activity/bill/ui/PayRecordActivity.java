/*
 * Shows the user's payment records in a pull-to-refresh list, fetched ten per page and filtered by
 * a status code that two tab views switch between "3" and "4". Each query sends the status, app
 * id, user id, page size and page number through NetWorkManager. Replies are parsed with Gson into
 * PayRecordInfo objects and appended to the list passed to the adapter, which is then notified.
 * Refresh and tab switches clear the list and restart at page 0, while load-more advances the
 * page. mListStarts and the captured listStart let replies from a superseded start be ignored.
 */
package com.rallerel.imgo.activity.bill.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.rallerel.imgo.activity.base.BaseRefeshActivity;
import com.rallerel.imgo.activity.base.adapter.BaseRefreshAdapter;
import com.rallerel.imgo.activity.bill.adapter.PayRecordAdapter;
import com.rallerel.imgo.activity.bill.bean.PayRecordInfo;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.ArrayDataResponceListener;
import com.rallerel.imgo.activity.utils.CusRes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayRecordActivity extends BaseRefeshActivity implements BaseRefreshAdapter.BaseRefreshItemClickListener{


    /**
     * The same list object is handed to the adapter in initView; it is cleared on refresh and tab
     * switches and appended to on each successful reply.
     */
    private ArrayList<PayRecordInfo> mDataList = null;
    private PayRecordAdapter mPayRecordAdapter = null;
    private TextView mSuccessTv = null;
    private TextView mFailedTv = null;
    /**
     * Status filter sent with every query: "3" for the success tab, which is the default, and "4"
     * for the failed tab, as set in onClick.
     */
    private String mStatus = "3";
    private int mPageSize = 10;
    /**
     * Zero-based page index: a refresh or tab switch resets it to 0, load-more increments it, and
     * a failed load-more of the current start steps it back by one.
     */
    private int mPageNo = 0;
    /**
     * Counts the list's fresh starts (queries of page 0), so a page asked for before the latest
     * one is dropped when it answers late.
     */
    private int mListStarts = 0;
    private CusRes instance;

    /**
     * Builds the request from the current status and page, then fires it asynchronously; both
     * callbacks compare the captured listStart with mListStarts before changing anything except
     * the spinner.
     */
    private void queryPayRecords() {
        String operation = "queryPayRecords";
        String url = RequestUrlBuild.getUrl_pay();
        Map<String, Object> mMap = new HashMap<String, Object>();
        mMap.put("status", mStatus);
        mMap.put("app_id", mPrefs.getAppId());
        System.out.println("====================交易记录" + "============uuid:" + mPrefs.getUserInfo().getUuid());
        mMap.put("user_id", mPrefs.getUserInfo().getUuid());
        mMap.put("pageSize", mPageSize);
        mMap.put("pageNo", mPageNo);

        System.out.println("===================user_id：" + mPrefs.getAppId());
        System.out.println("===================pageSize：" + mPageSize);
        System.out.println("===================pageNo：" + mPageNo);
        System.out.println("===================app_id：" + mPrefs.getAppId());
        // Only a page-0 query opens a new start; load-more pages keep the start of the list they
        // extend. For example, after two page-0 queries, a page-1 query still carries listStart 2.
        if (mPageNo == 0) {
            mListStarts++;
        }
        final int listStart = mListStarts;

        new NetWorkManager(this, operation, url, mMap, new ArrayDataResponceListener() {

            @Override
            public void onSuccess(JsonArray dataInfo) {
                System.out.println("====================onSuccess（）" + "============：" + dataInfo.toString());
                // Drops replies from an older start. If the user switches from tab "3" to tab "4"
                // (start 1 becomes 2) before the tab-3 reply arrives, then 1 ≠ 2 and the stale
                // rows are not added to the freshly cleared list.
                if (listStart != mListStarts) {
                    return;
                }
                Gson gson = new Gson();
                ArrayList<PayRecordInfo> dataList = gson.fromJson(dataInfo, new TypeToken<List<PayRecordInfo>>() {}.getType());
                // Rows are appended rather than replacing the list, so page N lands after the rows
                // of pages 0 to N-1 already shown.
                for (int i = 0; i < dataList.size(); i++) {
                    mDataList.add(dataList.get(i));
                }
                mSwipeRefresh.setRefreshing(false);
                mPayRecordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String throwable) {
                System.out.println("====================onFailed（）" + "============" + throwable);
                // On failure the spinner stops and a page that load-more advanced to is asked
                // for again next time.
                mSwipeRefresh.setRefreshing(false);
                // The listStart check keeps a failure from a superseded start away from the newer
                // start's page. For example, if page 2 fails, mPageNo drops back to 1, and the
                // next load-more raises it to 2 again; a page-0 failure changes nothing.
                if (listStart == mListStarts && mPageNo > 0) {
                    mPageNo--;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = CusRes.getInstance(getApplicationContext());
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // view hierarchy already in place.
        setContentView(CusRes.getIns().getResLayoutId("rallerel_bill_payrecord"));
        super.onCreate(savedInstanceState);
        initView();
        // The first query uses the default status "3" at page 0.
        queryPayRecords();
    }

    private void initView() {

        mSuccessTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_bill_payrecord_success_tv"));
        mFailedTv = (TextView) findViewById(CusRes.getIns().getResViewID("rallerel_bill_payrecord_failed_tv"));

        ((TextView) findViewById(CusRes.getIns().getResViewID("rallerel_header_titleTv"))).setText("交易记录");
        findViewById(CusRes.getIns().getResViewID("rallerel_header_backBtn")).setOnClickListener(this);

        // The list must exist before any refresh or reply touches it, so it is created here,
        // before the first query in onCreate.
        mDataList = new ArrayList<PayRecordInfo>();
        mPayRecordAdapter = new PayRecordAdapter(mDataList);
        mPayRecordAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPayRecordAdapter);
        mSuccessTv.setOnClickListener(this);
        mFailedTv.setOnClickListener(this);
    }

    /**
     * Pull-to-refresh empties the list at once and refetches page 0 of the current status.
     */
    public void onRecyclerViewRefresh() {
        mDataList.clear();
        mPageNo = 0;
        queryPayRecords();
    }

    @Override
    public void onLoadRefresh() {
        // Load-more requests the next page of the current status and keeps the rows already shown.
        mPageNo++;
        queryPayRecords();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @SuppressLint("NewApi")
    public void onClick(View v) {
        super.onClick(v);
        // The two tab branches mirror each other: they highlight the tapped tab in white on
        // orange, grey out the other, then clear the list, reset to page 0 and query with that
        // tab's status.
        if (v.getId() == CusRes.getIns().getResViewID("rallerel_bill_payrecord_success_tv")) {
            mSuccessTv.setTextColor(getResources().getColor(CusRes.getIns()
                    .getResColorId("white")));
            mSuccessTv.setBackgroundColor(getResources().getColor(CusRes.getIns()
                    .getResColorId("orange")));
            mFailedTv
                    .setTextColor(getResources().getColor(CusRes.getIns().getResColorId("_999999")));
            mFailedTv.setBackground(CusRes.getIns().getResDrawable("wopay_shape_rectangle_edit"));
            mDataList.clear();
            mPageNo = 0;
            mStatus = "3";
            queryPayRecords();
        } else if (v.getId() == CusRes.getIns().getResViewID("rallerel_bill_payrecord_failed_tv")) {
            mFailedTv.setTextColor(getResources().getColor(CusRes.getIns()
                    .getResColorId("white")));
            mFailedTv.setBackgroundColor(getResources().getColor(CusRes.getIns()
                    .getResColorId("orange")));
            mSuccessTv
                    .setTextColor(getResources().getColor(CusRes.getIns().getResColorId("_999999")));
            mSuccessTv.setBackground(CusRes.getIns().getResDrawable("wopay_shape_rectangle_edit"));
            mDataList.clear();
            mPageNo = 0;
            mStatus = "4";
            queryPayRecords();
        } else if (v.getId() == CusRes.getIns().getResViewID("rallerel_header_backBtn")) {
            // The header back button closes the screen.
            finish();
        }
    }
}
