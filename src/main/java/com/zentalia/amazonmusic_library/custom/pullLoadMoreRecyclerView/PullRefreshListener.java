/*
 * Turns a swipe-to-refresh gesture into a single refresh call on the owning
 * PullLoadMoreRecyclerView.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/*
下拉刷新
 */
public class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;

    public PullRefreshListener(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        this.pullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onRefresh() {
        // The flag is set before refresh(), so repeated swipes are ignored and
        // RecyclerViewOnScroll will not start a load-more in the meantime.
        if (!pullLoadMoreRecyclerView.isRefresh()) {
            pullLoadMoreRecyclerView.setIsRefresh( true);
            pullLoadMoreRecyclerView.refresh();
        }
    }
}
