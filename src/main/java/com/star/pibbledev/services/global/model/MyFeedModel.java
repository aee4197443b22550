package com.star.pibbledev.services.global.model;

/**
 * A feed entry. type and entityType are free text, using the values listed beside them.
 */
public class MyFeedModel {
	public UserModel entityUser;
	public UserModel userFrom;
	public PostsModel entityPost;
	public String type; 			// Friend, Follow, Payment, Comment, Upvote, Nomination, Post
	public String createdAt;
	public String entityType;       // following, upvoted, commented, payed
	public String message;
}
