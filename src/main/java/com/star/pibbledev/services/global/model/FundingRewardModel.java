/*
 * Integer prices and amounts for early and super-early tiers, defaulting to zero.
 */
package com.star.pibbledev.services.global.model;

public class FundingRewardModel {
	public int price;			// 12 USD
	public int earlyAmount;		// 2000
	public int superEarlyAmount; // 2200
	public int earlyPrice;		// 15 USD 1000
	public int superEarlyPrice;	// USD 200
}
