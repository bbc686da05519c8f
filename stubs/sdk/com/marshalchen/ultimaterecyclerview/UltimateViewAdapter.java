// Stand-in for the UltimateRecyclerView library's adapter: optional header row, item rows, optional load-more footer.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class UltimateViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 1001;
    public static final int VIEW_TYPE_FOOTER = 1002;
    View mHeaderView;
    private View mLoadMoreView;

    /** Number of item rows (header and footer not counted). */
    public abstract int getAdapterItemCount();

    /** Creates the holder of an item row. */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /** Binds item row {@code position} (0 = first item, header not counted). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public void setCustomLoadMoreView(View loadMoreView) {
        mLoadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return mHeaderView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getAdapterItemCount() + (mLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) return VIEW_TYPE_HEADER;
        if (position >= getHeaderCount() + getAdapterItemCount()) return VIEW_TYPE_FOOTER;
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) return fixed(mHeaderView);
        if (viewType == VIEW_TYPE_FOOTER) return fixed(mLoadMoreView);
        return onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) onBindItemViewHolder(holder, position - getHeaderCount());
    }

    private static RecyclerView.ViewHolder fixed(View v) {
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        if (v.getLayoutParams() == null) v.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(v) { };
    }
}
