package com.star.pibbledev.main_A_home;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.star.pibbledev.services.global.model.UserModel;

/**
 * Callbacks from a feed row (HomeMainFeedPostListAdapter, PostListAdapter and their media pages)
 * to the screen that shows the list. Every position is the post's index in the host's list.
 */
public interface HomeMainFeedListener {

    void onHideKeyboard();

    void onHideWallet();

    void onClickUserAvatar(int position);

    void onClickFollow(int position);

    void onClickMoreAction(int position);

    void onLongClickImageView(int postPosition, int mediaPosition);

    /**
     * relativeLayout hosts the upvote animation, sized by params.
     */
    void onDoubleClickImageView(RelativeLayout relativeLayout, LinearLayout.LayoutParams params, int position);

    void onClickCreatePromotion(int position);

    void onClickPromotionDetail(int position);

    void onClickFunding(int position);

    void OnClickGoods(int position);

    void OnClickDigitalGoods(int position, boolean isSeller);

    void onClickUpVote(int position);

    void onClickUpvoteUserPopUp(int position);

    void onClickAskingHelp(int position);

    /**
     * isFavorites is the current state, so true asks to remove the favorite.
     */
    void onClickFavorite(boolean isFavorites, int position);

    void onClickPlace(int position);

    void onClickTag(String tag, int position);

    void onClickViewAllComment(int position, boolean isKeyboard);

    void onClickShare(int position);

    /**
     * The inline comment box of the row at position has been revealed.
     */
    void onAnimationComment(int position);

    void onClickCommentUserAvatar(UserModel userModel);

    void onClickSendComment(String message, int position);
}
