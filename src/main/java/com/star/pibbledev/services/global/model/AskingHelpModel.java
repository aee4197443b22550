/*
 * Holds a help request's text, reward, closed flag, timestamp and author.
 */
package com.star.pibbledev.services.global.model;

public class AskingHelpModel {
	public int id;
	public String description;
	public int reward;
	public boolean isClosed;
	public String createdAt;
	
	public UserModel userModel;
}
