/*
 * Chat message whose sender and recipient are UserModel objects, able to carry text, an image, a
 * goods order or an embedded PostsModel.
 */
package com.star.pibbledev.services.global.model;

public class ChatItemModel {
	public int id;
	public String type;
	public UserModel fromUser;
	public UserModel toUser;
	
	public String txtMessage;
	public boolean isTyping = false;
	public String imgUrl;
	public String createdAt;
	
	
	public int goodsOrderId;
	public String goodsOrderStatue;
	public PostsModel postMessage;
	
	public String imgUUID;
	public OptionModel option;
	
	public String systemMessageType;
	
	
	/**
	 * These four flags start false; the class has no methods, so callers set them.
	 */
	public boolean isStreaming = false;
	public boolean isSocketData = false;
	
	public boolean ingActionPost = false;
	public boolean ingActionReqImage = false;
}
