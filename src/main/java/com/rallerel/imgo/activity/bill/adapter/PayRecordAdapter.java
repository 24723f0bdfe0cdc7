/*
 * Lists transaction records in a refreshable RecyclerView. Each row shows the product, the amount
 * turned from cents into yuan, and the creation time. Rows are read by position from the same list
 * given to the constructor.
 */
package com.rallerel.imgo.activity.bill.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.imgo.activity.base.adapter.BaseRefreshAdapter;
import com.rallerel.imgo.activity.bill.bean.PayRecordInfo;
import com.rallerel.imgo.activity.utils.CusRes;

import java.util.ArrayList;

/**
 * 交易记录列表: 商品、金额(元)、时间
 */
public class PayRecordAdapter extends BaseRefreshAdapter {
    /**
     * The list is shared with super, not copied, so adding entries to it and notifying the adapter
     * is how new rows appear.
     */
    private final ArrayList<PayRecordInfo> mDataList;

    public PayRecordAdapter(ArrayList<PayRecordInfo> datas) {
        super(datas);
        mDataList = datas;
    }

    @Override
    public View getItemView(ViewGroup parent, int iViewType) {
        // The parent's context is used because this adapter keeps no Context field of its own.
        return LayoutInflater.from(parent.getContext()).inflate(
                CusRes.getInstance(parent.getContext()).getResLayoutId("rallerel_bill_payrecord_item"), parent, false);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void setItemViewData(RecyclerView.ViewHolder holder, int position) {
        PayRecordInfo info = mDataList.get(position);
        ItemViewHolder item = (ItemViewHolder) holder;
        item.productTv.setText(info.getProductName());
        // The amount string in cents is parsed as an int and divided by 100.0: "1999" shows as
        // "19.99元" and "100" as "1.0元". A null or non-numeric amount makes parseInt throw.
        item.moneyTv.setText(Integer.parseInt(info.getAmount()) / 100.0 + "元");
        item.timeTv.setText(info.getCreateTime());
    }

    /**
     * Static, so it takes its context from itemView instead of from the adapter.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView productTv;
        TextView moneyTv;
        TextView timeTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            CusRes cusRes = CusRes.getInstance(itemView.getContext());
            productTv = (TextView) cusRes.getResView(itemView, "rallerel_bill_payrecord_item_product");
            moneyTv = (TextView) cusRes.getResView(itemView, "rallerel_bill_payrecord_item_money");
            timeTv = (TextView) cusRes.getResView(itemView, "rallerel_bill_payrecord_item_time");
        }
    }
}
