/*
 * Chat room list entry: identity and display names, last message and its time as strings, unread
 * and room counts, linked post id, and four state flags.
 */
package com.star.pibbledev.services.global.model;

public class MessageRoomModel {
	public int roomID;
	public String avatar;
	
	public String name;
	public String username;
	public String type;
	public String roomTitle;
	public int groupID;
	public String lastMessage;
	public String lastMessageTime;
	public int unreadMessageCNT;
	public int chatRoomCNT;
	public int postID;
	
	public boolean isMute;
	public boolean isSeller;
	public boolean isDeleted;
	public boolean isChatbot;
}
