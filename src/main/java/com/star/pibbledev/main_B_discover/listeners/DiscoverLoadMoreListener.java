package com.star.pibbledev.main_B_discover.listeners;

/**
 * Implementers load more data for the given page.
 */
public interface DiscoverLoadMoreListener {
    void LoadMoreData(int page);
}
