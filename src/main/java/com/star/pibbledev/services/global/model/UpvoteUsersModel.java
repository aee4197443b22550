/*
 * Pairs an upvoting user with two integer amounts.
 */
package com.star.pibbledev.services.global.model;

public class UpvoteUsersModel {
	public UserModel userModel;
	public int amount;
	public int re_upvoteAmount;
}
