package com.star.pibbledev.services.global.model;

/**
 * Status and both type fields are free text, matching the values noted beside them.
 */
public class FundingModel {
	public String fundingType;   			// Team, Campaign, Supporter
	public CampaignModel campaignModel; 	// из proto campaigns
	public TeamModel teamModel; 			// из proto team
	public String startDate;
	public String endDate;
	public String status; 					// [planning, active, goalReached, donorsReached, timeElapsed, goalNotReached, closed]
	public String fundingAs;				// User, Team
	public String tags;						// from categories
	public int donators;					// cnt of donators
	
	/**
	 * The four reward tier objects have no defaults, so each stays null until filled.
	 */
	public FundingRewardModel rewardModel;
	public FundingRewardObjectModel earlyReward;
	public FundingRewardObjectModel superReward;
	public FundingRewardObjectModel regularReward;
	public FundingRewardObjectModel currentReward;
}
