/*
 * Abstract RecyclerView adapter that adds one footer row after the rows of the list it was given.
 * Subclasses supply the item view, its holder and the binding. The adapter tags each item view
 * with its bound position and passes item clicks to an optional listener. Only the rows before the
 * last one are item rows.
 */
package com.rallerel.imgo.activity.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.imgo.activity.utils.CusRes;

import java.util.ArrayList;

public abstract class BaseRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final  int TYPE_FOOTER = 0;
    private static final  int TYPE_ITEM = 1;
    /**
     * Set only in getFooterView, and the FooterViewHolder constructor reads it, so the footer view
     * must be inflated before that holder is built.
     */
    private Context mContext;
    private int mDataSize = 0;
    /**
     * The adapter keeps the caller's list itself, not a copy, so changes the caller makes to that
     * list show up here.
     */
    private final ArrayList mDataList;
    private BaseRefreshItemClickListener mOnItemClickListener = null;

    public BaseRefreshAdapter(ArrayList datas){
        this.mDataList = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = getItemView(parent,viewType);

            holder = getItemViewHolder(view);
            // Only item views get this adapter as their click listener, so onClick never receives
            // the footer.
            view.setOnClickListener(this);
        } else if (viewType == TYPE_FOOTER) {
            // Inflating the footer first sets mContext, which the FooterViewHolder constructor on
            // the next line needs.
            View footer = getFooterView(parent.getContext());
            holder = new FooterViewHolder(footer);
        }

        return holder;
    }

    /**
     * 获取view
     * @param parent
     * @return
     */
    public abstract View getItemView(ViewGroup parent,int iViewType);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public View getFooterView(Context context) {
        View mView = LayoutInflater.from(context).inflate(CusRes.getInstance(context
                .getApplicationContext()).getResLayoutId("rallerel_refresh_footview"),null);
        mContext = context;
        return mView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

     if (holder instanceof FooterViewHolder) {
            if (mDataList.size() == getItemCount() - 1) {
                ((FooterViewHolder) holder).flagTxt.setText("");
            } else {
                ((FooterViewHolder) holder).flagTxt.setText("正在加载中........");
            }
        } else {
            // The position at bind time is stored here and read back as an Integer in onClick.
            holder.itemView.setTag(position);
            setItemViewData(holder,position);
        }
    }

    /**
     * 设置页面数据信息
     * @param holder
     * @param position
     */
    public abstract void setItemViewData(RecyclerView.ViewHolder holder,int position);

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty list still has a count of 1 and shows only the
        // footer.
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 rows of data the count is 4: position 3 is the footer and positions 0 to 2 are
        // items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * 底部view
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView flagTxt;
        public FooterViewHolder(View itemView) {
            super(itemView);
            flagTxt = (TextView) itemView.findViewById(CusRes.getInstance(mContext.getApplicationContext()).getResViewID("rallerel_refresh_footview_msg"));

        }
    }

    /**
     * interface：回调监听事件
     *
     *
     */
    public interface BaseRefreshItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(BaseRefreshItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Passes the position tagged during binding, which may be out of date if rows moved
            // without being bound again.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }
}
