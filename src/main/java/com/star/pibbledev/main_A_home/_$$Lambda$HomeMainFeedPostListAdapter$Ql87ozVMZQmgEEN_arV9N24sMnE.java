package com.star.pibbledev.main_A_home;

import android.view.View;
import android.widget.LinearLayout;

import com.ablanco.zoomy.DoubleTapListener;
import com.star.pibbledev.services.global.model.PostsModel;

/**
 * DoubleTapListener that holds the adapter, post, positions, holder and layout params fixed at
 * creation. Each double tap forwards them to the adapter's handler together with the tapped view.
 */
public final /* synthetic */ class _$$Lambda$HomeMainFeedPostListAdapter$Ql87ozVMZQmgEEN_arV9N24sMnE implements DoubleTapListener {
    public final /* synthetic */ HomeMainFeedPostListAdapter adapter;
    public final /* synthetic */ PostsModel postsModel;
    public final /* synthetic */ int postPosition;
    public final /* synthetic */ HomeMainFeedPostListAdapter.ViewHolder viewHolder;
    public final /* synthetic */ LinearLayout.LayoutParams layoutParams;
    public final /* synthetic */ int mediaPosition;

    public /* synthetic */ _$$Lambda$HomeMainFeedPostListAdapter$Ql87ozVMZQmgEEN_arV9N24sMnE(HomeMainFeedPostListAdapter homeMainFeedPostListAdapter, PostsModel postsModel, int postPosition, HomeMainFeedPostListAdapter.ViewHolder viewHolder, LinearLayout.LayoutParams layoutParams, int mediaPosition) {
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
        this.adapter._lambda$initPostView$20$HomeMainFeedPostListAdapter(this.postsModel, this.postPosition, this.viewHolder, this.layoutParams, this.mediaPosition, view);
    }
}
