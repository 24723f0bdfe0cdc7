/*
 * Shows activity entries in a refreshable RecyclerView list. getItemView inflates each row by
 * layout name, getItemViewHolder finds the title and content views by id name, and setItemViewData
 * fills them from the list entry at that position. Which rows exist depends on the list passed to
 * the constructor.
 */
package com.rallerel.imgo.activity.actioncenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.imgo.activity.actioncenter.bean.GameActivityInfo;
import com.rallerel.imgo.activity.base.adapter.BaseRefreshAdapter;
import com.rallerel.imgo.activity.utils.CusRes;

import java.util.ArrayList;

/**
 * 活动列表: 标题和内容
 */
public class ActionCenterAdapter extends BaseRefreshAdapter {
    private final Context mContext;
    /**
     * This is the same list object handed to super, so changes the caller makes to it are what
     * setItemViewData reads; no copy is taken.
     */
    private final ArrayList<GameActivityInfo> mDataList;

    public ActionCenterAdapter(Context context, ArrayList<GameActivityInfo> datas) {
        super(datas);
        mContext = context;
        mDataList = datas;
    }

    @Override
    public View getItemView(ViewGroup parent, int iViewType) {
        // The layout id is looked up at runtime by name through CusRes. attachToRoot is false
        // because the RecyclerView attaches the row itself.
        return LayoutInflater.from(mContext).inflate(
                CusRes.getInstance(mContext).getResLayoutId("rallerel_actioncenter_item"), parent, false);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void setItemViewData(RecyclerView.ViewHolder holder, int position) {
        // position must lie inside mDataList; an index past the end throws rather than showing an
        // empty row.
        GameActivityInfo info = mDataList.get(position);
        ((ItemViewHolder) holder).titleTv.setText(info.getTitle());
        ((ItemViewHolder) holder).contentTv.setText(info.getContent());
    }

    /**
     * Not static, so the constructor can reach the adapter's mContext for the CusRes lookup.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contentTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            CusRes cusRes = CusRes.getInstance(mContext);
            // Views are found by resource name instead of generated ids, so the names must match
            // the ones in the row layout.
            titleTv = (TextView) cusRes.getResView(itemView, "rallerel_actioncenter_item_title");
            contentTv = (TextView) cusRes.getResView(itemView, "rallerel_actioncenter_item_content");
        }
    }
}
