/*
 * Abstract base that finds a pull-to-refresh layout and a RecyclerView by resource name and
 * connects them. A pull gesture calls onRecyclerViewRefresh, and when scrolling stops with the
 * last row visible it calls onLoadRefresh. Subclasses must call setContentView before
 * super.onCreate, because the views are looked up at that point.
 */
package com.rallerel.imgo.activity.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.rallerel.imgo.activity.base.diy.RalleRelSwipeRefreshLayout;
import com.rallerel.imgo.activity.utils.CusRes;

/**
 * Comment： 下拉刷新
 *
 */
public abstract class BaseRefeshActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected RalleRelSwipeRefreshLayout mSwipeRefresh = null;//下拉刷新view
    protected RecyclerView mRecyclerView = null;//滑动列表
    protected LinearLayoutManager mLayoutManager;
    protected LinearLayout mLinearLayout = null;
    /**
     * Refreshed on each scroll event and compared with the adapter's item count once scrolling
     * stops.
     */
    protected int mLastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeRefresh = (RalleRelSwipeRefreshLayout) findViewById(CusRes.getIns().getResViewID("rallerel_base_swipeRefresh"));
        mRecyclerView = (RecyclerView) findViewById(CusRes.getIns().getResViewID("rallerel_base_recyclerview"));
        // If either view is missing, the activity shows a toast and skips all listener and layout
        // setup.
        if (mSwipeRefresh == null || mRecyclerView == null) {
            showToast("使用基类下拉刷新，请将子类setContentView放在super.onCreate之前");
            return;
        }
        // The spinner ends 24 dp from the top; on a screen with density 3 that is 72 px.
        mSwipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setProgressBackgroundColorSchemeColor(CusRes.getIns().getResColor("blue"));

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An adapter must already be set before scrolling stops. For example, with 10 rows
                // plus a footer the count is 11, so load-more fires when the last visible position
                // is 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLastVisibleItem + 1 == mRecyclerView.getAdapter().getItemCount()) {
                    onLoadRefresh();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onRefresh() {
        onRecyclerViewRefresh();
    }

    /**
     * recyclerview刷新
     */
    public abstract void onRecyclerViewRefresh();

    /**
     * 加载刷新
     */
    public abstract void onLoadRefresh();
}
