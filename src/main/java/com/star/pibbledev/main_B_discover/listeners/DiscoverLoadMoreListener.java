package com.star.pibbledev.main_B_discover.listeners;

/**
 * Implementers load more data for the given position.
 */
public interface DiscoverLoadMoreListener {
    void LoadMoreData(int pos);
}
