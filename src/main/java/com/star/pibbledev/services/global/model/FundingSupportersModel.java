package com.star.pibbledev.services.global.model;

/**
 * value is a whole-number tier code, while price is text.
 */
public class FundingSupportersModel {
	public UserModel userModel;
	public int value;   		// Integer: Early, Regular, Late, Super, Giving, Stakholders
	public String price;
	public String createdAt;
}
