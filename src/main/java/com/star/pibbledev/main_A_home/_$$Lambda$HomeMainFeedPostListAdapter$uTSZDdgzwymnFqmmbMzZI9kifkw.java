package com.star.pibbledev.main_A_home;

import android.view.View;
import android.widget.LinearLayout;

import com.ablanco.zoomy.DoubleTapListener;
import com.star.pibbledev.services.global.model.PostsModel;

/**
 * Same captured values as the other double-tap listener, but each tap is forwarded to the
 * adapter's $23 handler instead of $20.
 */
public final /* synthetic */ class _$$Lambda$HomeMainFeedPostListAdapter$uTSZDdgzwymnFqmmbMzZI9kifkw implements DoubleTapListener {
    public final /* synthetic */ HomeMainFeedPostListAdapter adapter;
    public final /* synthetic */ PostsModel postsModel;
    public final /* synthetic */ int postPosition;
    public final /* synthetic */ HomeMainFeedPostListAdapter.ViewHolder viewHolder;
    public final /* synthetic */ LinearLayout.LayoutParams layoutParams;
    public final /* synthetic */ int mediaPosition;

    public /* synthetic */ _$$Lambda$HomeMainFeedPostListAdapter$uTSZDdgzwymnFqmmbMzZI9kifkw(HomeMainFeedPostListAdapter homeMainFeedPostListAdapter, PostsModel postsModel, int postPosition, HomeMainFeedPostListAdapter.ViewHolder viewHolder, LinearLayout.LayoutParams layoutParams, int mediaPosition) {
        this.adapter = homeMainFeedPostListAdapter;
        this.postsModel = postsModel;
        this.postPosition = postPosition;
        this.viewHolder = viewHolder;
        this.layoutParams = layoutParams;
        this.mediaPosition = mediaPosition;
    }

    @Override
    public final void onDoubleTap(View view) {
        // The argument order must match the handler's parameter order exactly.
        this.adapter._lambda$initPostView$23$HomeMainFeedPostListAdapter(this.postsModel, this.postPosition, this.viewHolder, this.layoutParams, this.mediaPosition, view);
    }
}
