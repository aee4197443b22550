/*
 * Callbacks the comment list sends to its host, each with the tapped row's position and, for reply
 * and upvote, the comment model.
 */
package com.star.pibbledev.main_A_home.comments;

import com.star.pibbledev.services.global.model.CommentsModel;

public interface CommentListener {
    void deleteComment(int position);
    void pickComment(int position);
    void onClickUserAdapter(int position);
    void onResult(CommentsModel commentsModel, int position);
    void onUpvote(CommentsModel commentsModel, int position);
}
