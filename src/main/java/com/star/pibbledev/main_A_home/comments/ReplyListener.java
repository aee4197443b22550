/*
 * Callbacks from reply rows. Apart from the avatar tap, each one carries the parent comment's
 * position.
 */
package com.star.pibbledev.main_A_home.comments;

import com.star.pibbledev.services.global.model.CommentReplyModel;

public interface ReplyListener {
    void onClickReplyUserAdapter(String userName, int userId);
    void onResult(CommentReplyModel replyModel, int position);
    void onUpvote(CommentReplyModel replyModel, int position);
    void deleteReply(int commentPosition, int replyPosition, int replyId);
}
