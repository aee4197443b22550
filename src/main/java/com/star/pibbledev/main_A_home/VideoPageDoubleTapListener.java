/*
 * Captures a feed post, its position, view holder, layout params and the index of one media page
 * when it is built, and hands them to HomeMainFeedPostListAdapter.onDoubleTapVideoPage together
 * with the tapped view on every double tap.
 */
package com.star.pibbledev.main_A_home;

import android.view.View;
import android.widget.LinearLayout;

import com.ablanco.zoomy.DoubleTapListener;
import com.star.pibbledev.services.global.model.PostsModel;

/**
 * Same captured values as ImagePageDoubleTapListener, but each tap is forwarded to the
 * adapter's video page handler instead of the image page one.
 */
public final class VideoPageDoubleTapListener implements DoubleTapListener {
    public final HomeMainFeedPostListAdapter adapter;
    public final PostsModel postsModel;
    public final int postPosition;
    public final HomeMainFeedPostListAdapter.ViewHolder viewHolder;
    public final LinearLayout.LayoutParams layoutParams;
    public final int mediaPosition;

    public VideoPageDoubleTapListener(HomeMainFeedPostListAdapter homeMainFeedPostListAdapter, PostsModel postsModel, int postPosition, HomeMainFeedPostListAdapter.ViewHolder viewHolder, LinearLayout.LayoutParams layoutParams, int mediaPosition) {
        this.adapter = homeMainFeedPostListAdapter;
        this.postsModel = postsModel;
        this.postPosition = postPosition;
        this.viewHolder = viewHolder;
        this.layoutParams = layoutParams;
        this.mediaPosition = mediaPosition;
    }

    @Override
    public final void onDoubleTap(View view) {
        // The tapped view is the only value not fixed at construction, and the fields are final,
        // so a holder rebound to other data needs a new listener.
        this.adapter.onDoubleTapVideoPage(this.postsModel, this.postPosition, this.viewHolder, this.layoutParams, this.mediaPosition, view);
    }
}
