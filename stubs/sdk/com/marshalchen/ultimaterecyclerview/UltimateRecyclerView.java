// Stand-in for the UltimateRecyclerView library's list view: a RecyclerView in a SwipeRefreshLayout.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    private final SwipeRefreshLayout mSwipe;
    private final RecyclerView mRecyclerView;
    private UltimateViewAdapter mAdapter;
    private View mHeader;
    private boolean mLoadMore;
    private OnLoadMoreListener mLoadMoreListener;
    private ObservableScrollViewCallbacks mCallbacks;
    private int mScrollY, mDownScrollY, mLoadCount = -1;
    private boolean mFirstScroll, mDragging;

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mSwipe.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                View first = rv.getChildAt(0);
                mScrollY = first != null && rv.getChildAdapterPosition(first) == 0 ? -first.getTop() : mScrollY + dy;
                if (mCallbacks != null) {
                    mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
                    mFirstScroll = false;
                }
                checkLoadMore(dy);
            }
        });
    }

    private void checkLoadMore(int dy) {
        if (!mLoadMore || mLoadMoreListener == null || mAdapter == null) return;
        if (!(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = mAdapter.getItemCount();
        int last = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // a scroll down that reaches the list end: once per list size
        if (dy > 0 && count > 0 && last == count - 1 && count != mLoadCount) {
            mLoadCount = count;
            mLoadMoreListener.loadMore(mAdapter.getAdapterItemCount(), last);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstScroll = mDragging = true;
                    mDownScrollY = mScrollY;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mCallbacks.onUpOrCancelMotionEvent(mScrollY > mDownScrollY ? ObservableScrollState.UP
                            : mScrollY < mDownScrollY ? ObservableScrollState.DOWN : ObservableScrollState.STOP);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mAdapter = adapter;
        if (mHeader != null) adapter.mHeaderView = mHeader;
        mRecyclerView.setAdapter(adapter);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void enableLoadmore() {
        mLoadMore = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipe.setEnabled(true);
        mSwipe.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipe.setRefreshing(refreshing);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Header row scrolling with the list. */
    public void setNormalHeader(View header) {
        mHeader = header;
        if (mAdapter != null) {
            mAdapter.mHeaderView = header;
            mAdapter.notifyDataSetChanged();
        }
    }

    /** This stand-in has no floating action button. */
    public void hideDefaultFloatingActionButton() {
    }
}
