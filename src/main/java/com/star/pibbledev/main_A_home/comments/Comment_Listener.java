/*
 * Callbacks a comment row uses to report a reply toggle, a selection, a delete, an upvote or a tap
 * on its author, mostly keyed by comment position.
 */
package com.star.pibbledev.main_A_home.comments;

import com.star.pibbledev.services.global.model.CommentsModel;

public interface Comment_Listener {
    void onResult(CommentsModel commentsModel, int commentPosition);
    void pickComment(int commentPosition);
    void deleteComment(int commentPosition);
    void onUpvote(CommentsModel comment, int commentPosition);
    void onClickUserAdapter(int userID);
}
