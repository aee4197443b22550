/*
 * Friend entry with identity, tag text, selection and acceptance flags, plus per-coin addresses
 * and balances stored as strings. Only isTag is explicitly initialised; the other flags take
 * Java's false default.
 */
package com.star.pibbledev.services.global.model;

public class FriendsModel {
	public int userId;
	public String userName;
	public String userUuid;
	public String userAvatar;
	public int level;
	public String tagTitle;
	public String tagDetail;
	public boolean isTag = false;
	public boolean isSelect;
	public boolean isFollowing;
	
	
	public String address_BTC;
	public String address_ETH;
	public String address_PIB;
	public String available_PRB;
	public String available_PGB;
	
	public boolean isRequestAccept;
	public boolean isAccept;
}
