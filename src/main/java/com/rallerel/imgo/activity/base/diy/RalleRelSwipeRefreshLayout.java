/*
 * Extends the support SwipeRefreshLayout so that pull-to-refresh is gated by one descendant view
 * rather than by the layout's direct child. That descendant is found through a resource id looked
 * up by name. canChildScrollUp resolves the view lazily on first use and reports whether it can
 * still scroll toward its top. SwipeRefreshLayout only starts a refresh gesture when that answer
 * is false.
 */
package com.rallerel.imgo.activity.base.diy;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.rallerel.imgo.activity.utils.CusRes;

public class RalleRelSwipeRefreshLayout extends SwipeRefreshLayout{
    private View mScrollableChild;//swipeRefreshLayout包含的可滚动的子view
    private int mScrollableChildId;//可滚动的子view的id
    private CusRes resourceHelper;

    /**
     * Delegates with null attributes, so the id lookup in the two-argument constructor runs for
     * code-created instances too.
     */
    public RalleRelSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public RalleRelSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The id is resolved by name through CusRes, so the hosted layout must contain a view
        // named rallerel_base_recyclerview for the lookup to find it.
        mScrollableChildId = CusRes.getInstance(context).getResViewID("rallerel_base_recyclerview");
    }

    @Override
    public boolean canChildScrollUp() {
        boolean result = false;
        // Children are not yet attached while the constructor runs, so the view is looked up here
        // instead; if nothing matches, the field stays null and the lookup is retried on the next
        // call.
        ensureScrollableChild();
        // Before API 14 the check is done by hand: a list can scroll up when its first visible
        // item is past position 0 or when the first child's top sits above the top padding. For
        // example, position 0 with a child top of -5 and padding 0 gives true.
        if (Build.VERSION.SDK_INT < 14) {
            if (mScrollableChild instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mScrollableChild;
                result = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                result = mScrollableChild.getScrollY() > 0;
            }
        } else {
            // A direction of -1 asks about scrolling toward the top of the content.
            result = ViewCompat.canScrollVertically(mScrollableChild, -1);
        }
        return result;
    }

    private void ensureScrollableChild() {
        if (mScrollableChild == null) {
            mScrollableChild = findViewById(mScrollableChildId);
        }
    }
}
