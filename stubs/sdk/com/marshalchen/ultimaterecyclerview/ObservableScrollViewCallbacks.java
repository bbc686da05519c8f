// Stand-in for the UltimateRecyclerView library's scroll callbacks.
package com.marshalchen.ultimaterecyclerview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ObservableScrollState scrollState);
}
