/*
 * Room prompt data whose strings all start empty and whose two flags start false; only the id
 * relies on the zero default.
 */
package com.star.pibbledev.services.global.model;

public class MessageRoomPromptModel {
	public int id;
	public boolean isRoomExists = false;
	
	public boolean isMultiRoom = false;
	public String name = "";
	public String fullName = "";
	public String description = "";
	public String avatar = "";
	public String promotion = "";
	public String externalLink = "";
}
