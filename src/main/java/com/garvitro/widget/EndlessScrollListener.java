package com.garvitro.widget;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the list is scrolled to within
 * visibleThreshold items of its end, one page at a time. Pages are counted from startingPage; a
 * shrinking item count (a reset list) starts the count again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private final int visibleThreshold;
    private final int startingPage;
    private int currentPage;
    private int previousTotalItemCount;
    private boolean loading = true;

    public EndlessScrollListener(int visibleThreshold, int startingPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPage = startingPage;
        this.currentPage = startingPage;
    }

    /**
     * Loads the given page. Returns true while more data is being loaded, false when there is
     * nothing more to load.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // currentPage is the last page asked for; the list owner loads startingPage itself.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPage;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount
                && onLoadMore(currentPage + 1, totalItemCount)) {
            currentPage++;
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
