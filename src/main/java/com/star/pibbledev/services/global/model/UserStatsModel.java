/*
 * Four counters, posts, followers, followings and friends, defaulting to zero.
 */
package com.star.pibbledev.services.global.model;

public class UserStatsModel {
	public int cntPosts;
	public int cntFollowers;
	public int cntFollowings;
	public int cntFriends;
}
