/*
 * Callbacks for reply events; most pass the parent comment's position, deletion adds the reply's
 * position and id, and an author tap sends name and id.
 */
package com.star.pibbledev.main_A_home.comments;

import com.star.pibbledev.services.global.model.CommentReplyModel;

public interface ReplyComment_Listener {
    void onResult(CommentReplyModel replyModel, int commentPosition);
    void onUpvote(CommentReplyModel replyModel, int commentPosition);
    void deleteReply(int commentPosition, int replyPosition, int replyId);
    void onClickReplyUserAdapter(String username, int userID);
}
