/*
 * Reply to a comment: body, timestamp, author, upvote state and selection flags.
 */
package com.star.pibbledev.services.global.model;

public class CommentReplyModel {
	public int id;
	public boolean isSelected;
	public boolean isEnabled;
	public String body;
	public String createdAt;
	public boolean isUpvote;
	public int upVoteAmount;
	public UserModel user;
}
