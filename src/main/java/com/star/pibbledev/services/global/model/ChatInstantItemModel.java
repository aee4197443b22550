/*
 * Chat entry holding sender name and avatar as plain strings, plus typing flag.
 */
package com.star.pibbledev.services.global.model;

public class ChatInstantItemModel {
	public int id;
	public String type;
	public String message;
	public String createdAt;
	public String fromUserName, fromUserAvatar;
	public boolean isTyping;
}
