package com.star.pibbledev.services.global.model;

/**
 * The sale terms of a post. Defaults: empty name, price 0, every licence flag false.
 */
public class CommerceModel {
	public String status; 				// [none] [pending] [approved] [purchased] [resold] [treasure]
	public String name = "";
	public int price = 0; 				// int, in USD
	public boolean isCommercial = false;
	public boolean isEditorialUse = false;
	public boolean isLoyaltyFree = false;
	public boolean isExclusive = false;
	public boolean isDownloadable = false;
	
	public String errorCode; 			// error code
}
