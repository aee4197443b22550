/*
 * Top-level comment holding author, body, upvote state and a replyAry list of CommentReplyModel,
 * which starts null.
 */
package com.star.pibbledev.services.global.model;

import java.util.ArrayList;

public class CommentsModel {
	public int id;
	public UserModel userModel;
	public String body;
	public String createdAt;
	public boolean isUpVoted;
	public int upVoteAmount;
	public ArrayList<CommentReplyModel> replyAry;
	public boolean isSelected;
	
	public boolean isPicked;
	public boolean isEnabled;
}
