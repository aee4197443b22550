/*
 * Transfer or swap record whose amounts and addresses are all strings, split into from/to and
 * in/out pairs. Fee is the only int and fundingStatus the only flag.
 */
package com.star.pibbledev.services.global.model;

public class EntityModel {
	public String type;
	public String entityId;
	public String createdAt;
	public String status;
	public String entityType; 			// returnDonation, promoAutobuy, refferProgram
	public String title;
	public String description;
	public String value;
	public String fromAppName;
	public String fromIcon;
	public String fromSymbol;
	public String fromAddress;
	public String fromValue;
	public String toAddress;
	public String toSymbol;
	public String toValue;
	public String outCoinSymbol;
	public String outValue;
	public String inCoinSymbol;
	public String inValue;
	public String transactionHash; 		// hyperlink
	public String coin;
	public int fee;
	public boolean fundingStatus;
	public String dexName;
	/**
	 * The nested post and both users start null until filled.
	 */
	public PostsModel postsModel;
	public UserModel fromUser;
	public UserModel toUser;
}
