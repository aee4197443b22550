/*
 * One reward tier's total, remaining count, price and active flag.
 */
package com.star.pibbledev.services.global.model;

public class FundingRewardObjectModel {
	public int amount;			// 12000
	public int left;			// 10000
	public int price;			// 12 USD
	public boolean isActive;
}
