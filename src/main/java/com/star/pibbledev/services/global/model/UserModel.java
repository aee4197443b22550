/*
 * User profile combining name fields, avatar and cover, level, stats, interaction flags, level-up
 * data and brush rewards. Every nested model starts null until filled.
 */
package com.star.pibbledev.services.global.model;

public class UserModel {
	
	public String firstName;
	public String lastName;
	public int id;
	
	public String username;
	public String uuid;
	public String avatar;
	public int avatarTemp;
	public String wallCover;
	public int level;
	public boolean isCurrentUser;
	public String description;
	public boolean isBanned;
	
	
	public String email;
	public LevelUpModel levelUpModel;
	public String siteName; 			// [Facebook, Google, Share, Twitter, Value4]
	
	public UserStatsModel userStatsModel;
	public InteractionStatusModel interactionStatusModel;
	public int prizeAmount;
	
	/**
	 * Balances are held as strings, not numbers, so parse them before doing arithmetic.
	 */
	public String available_PIB;
	public String available_PRB;
	public String available_PGB;
	public String available_AICREDIT;
	public BrushRewardsModel brushRewardsModel;
}
