/*
 * A scroll listener that triggers load-more on a PullLoadMoreRecyclerView when scrolling stops at
 * the end of the list. onScrolled keeps lastVisibleItemPosition current for the list's layout
 * manager, and onScrollStateChanged compares it with the item count once the list is idle. Loading
 * starts only when the owner allows pushing, is neither refreshing nor already loading more, and
 * reports more data. It shares the isRefresh flag with PullRefreshListener, so a refresh blocks
 * load-more.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * recyclerview滑动监听
 */
public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    // 当前滑动的状态
    private int scrollState = 0;
    // 布局管理器
    protected LayoutManagerType layoutManagerType;
    // 最后一个的位置
    private int[] lastPositions;
    // 最后一个可见的item的位置
    private int lastVisibleItemPosition;
    /**
     * The owner whose flags gate load-more and whose loadMore() is called.
     */
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    public enum LayoutManagerType{
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        this.pullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The layout type is resolved on the first scroll and cached for later ones. Any other
        // layout manager throws.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutManagerType) {
            case LinearLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GridLayout:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The buffer is sized from the span count on first use and refilled on every
                // scroll, holding one last-visible position per span.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager
                            .getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisibleItemPosition = findMaxPosition(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView
                .getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Needs an idle list with visible children whose last visible item is the final one. For
        // example, with 20 items, position 19 meets 19 >= 20 - 1. The load-more flag is raised
        // before loadMore(), so the next idle event does not start a second load.
        if (visibleItemCount > 0 && this.scrollState == RecyclerView.SCROLL_STATE_IDLE
                && this.lastVisibleItemPosition >= totalItemCount - 1
                && pullLoadMoreRecyclerView.getPushRefreshEnable()
                && !pullLoadMoreRecyclerView.isRefresh()
                && pullLoadMoreRecyclerView.isHasMore()
                && !pullLoadMoreRecyclerView.isLoadMore()) {
            pullLoadMoreRecyclerView.setIsLoadMore(true);
            pullLoadMoreRecyclerView.loadMore();
        }
        Log.d("SSSSFFF",newState+" newState");
    }

    /**
     * Returns the largest of the per-span positions, since spans in a staggered grid end at
     * different items. For example, {17, 19} gives 19.
     */
    private int findMaxPosition(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
