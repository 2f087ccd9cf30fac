/*
 * Puts a RecyclerView inside a SwipeRefreshLayout, both filling this LinearLayout, and passes
 * refresh() and loadMore() on to the one PullLoadMoreListener set, doing nothing while none is.
 * The refresh, loadMore and pushRefreshEnable flags are plain state: this class only stores what
 * callers set and clears the first two in setPullLoadMoreCompleted. A layout manager has to be
 * chosen with setLinearLayout or setGridLayout before the list can lay out rows.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list that reloads when pulled down (while pull refresh is on) and loads its next page when
 * scrolled to its end (while push refresh is on), through its PullLoadMoreListener.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean refresh;
    private boolean loadMore;
    /**
     * Starts on, so paging works until a caller turns it off; this class itself only stores it and
     * returns it.
     */
    private boolean pushRefreshEnable = true;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // The list goes inside the swipe layout so a pull on the list reaches the swipe layout,
        // which then fills this view.
        swipeRefreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        // Only one listener is kept: a second call replaces the first, and null makes refresh()
        // and loadMore() do nothing.
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        // Disabling the swipe layout turns off the pull gesture; push refresh is a separate flag
        // and is not changed here.
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setIsRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /** Whether pages may follow; push refresh being off is what ends the paging. */
    public boolean isHasMore() {
        return true;
    }

    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void loadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Ends the running reload or page load. */
    public void setPullLoadMoreCompleted() {
        // Both flags are cleared, not just the one for the running load, so this suits either kind
        // of load; setRefreshing(false) also hides the spinner when no pull started it.
        refresh = false;
        loadMore = false;
        swipeRefreshLayout.setRefreshing(false);
    }
}
