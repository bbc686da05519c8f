/*
 * Extends ListView with a pull-down header and a load-more footer, both built in code. While the
 * list is at its top, finger moves change the header's height by half the travel. On release, a
 * header at least mReadyHeight tall enters the refreshing state and calls onRefresh, and a shorter
 * one collapses. A visible footer starts onLoadMore when tapped or when scrolling stops with the
 * last row shown. mRefreshing and mLoading block repeated calls until the owner calls stopRefresh
 * or stopLoadMore.
 */
package com.eldevan.newscenterlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.newscenterlib.R;

/**
 * A ListView with pull-to-refresh: row 0 is the refresh header (hidden until pulled), the last row
 * a load-more footer, started by a tap or by scrolling to the end.
 */
public class ArticleListView extends ListView implements AbsListView.OnScrollListener {

    public interface IArticleListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The last refresh time of the news lists, shown in the header. */
    public static String refreshTime;

    private IArticleListViewListener mListener;
    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    /**
     * Sixty dp in pixels: at density 2, pad is 20 px and the ready height 120 px.
     */
    private final int mReadyHeight;
    /**
     * -1 marks that no gesture is in progress.
     */
    private float mLastY = -1;
    private boolean mRefreshing, mLoading;

    public ArticleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mReadyHeight = pad * 6;
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // Zero height hides the header while it stays row 0 of the list.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // refreshTime is static, so a newly built list shows the last time set by any code.
        if (refreshTime != null) {
            setRefreshTime(refreshTime);
        }
        addHeaderView(mHeader, null, false);

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setText(R.string.foot_hint_normal);
        // startLoadMore checks this visibility, so a hidden footer never starts a load.
        mFooter.setVisibility(View.GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IArticleListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.news_last_refresh, time));
    }

    /** Sets the footer's text. */
    public void setLoadMore(String text) {
        mFooter.setText(text);
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText(R.string.foot_hint_normal);
    }

    private void setHeaderHeight(int height) {
        // Negative heights, from pushing up past closed, are clamped to zero.
        mHeader.getLayoutParams().height = Math.max(height, 0);
        // Refreshing overrides the hint. Otherwise the requested height, before clamping, is
        // compared with mReadyHeight.
        mHeaderHint.setText(mRefreshing ? R.string.news_refreshing
                : height >= mReadyHeight ? R.string.news_release_refresh : R.string.news_pull_refresh);
        mHeader.requestLayout();
    }

    private void startLoadMore() {
        if (mFooter.getVisibility() == View.VISIBLE && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText(R.string.loading);
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, and the delta is measured since the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeader.getLayoutParams().height;
                // Moving down from closed opens the header: 30 px of travel adds 15 px. Moving up
                // while it is open shrinks it. Nothing happens while refreshing or when the first
                // row is scrolled away.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // the header follows the finger at half speed
                    setHeaderHeight(height + (int) (deltaY / 2));
                    setSelection(0);
                    // Consuming the move and pinning the selection to row 0 keeps the list from
                    // scrolling while the header changes size.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
                    // Without a listener, an opened header just collapses.
                    if (mHeader.getLayoutParams().height >= mReadyHeight && mListener != null) {
                        mRefreshing = true;
                        // The header stays at the ready height until stopRefresh sets it back to
                        // zero.
                        setHeaderHeight(mReadyHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Down, up and unconsumed moves still reach ListView, so taps and flings work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so with 20 articles the count is 22 and the
        // load starts when position 21, the footer, is visible.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
