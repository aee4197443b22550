/*
 * Team record with an owner UserModel, member count, and goal and raised amounts. The id and
 * counts start zero, the strings start empty, and userModel starts null.
 */
package com.star.pibbledev.services.global.model;

public class TeamModel {
	public int id = 0;
	public UserModel userModel;
	public int cntMembers = 0;
	public String name = "";
	public String type = ""; 			// info/referral/event/charity
	public String title = "";
	public String createdAt = "";
	public int goal;
	public int raised;
	public String logo = "";
	public boolean isSelect;
}
