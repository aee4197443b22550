package com.star.pibbledev.services.global.model;

/**
 * One impression or points event, keyed by post, user and promo.
 */
public class ImpressionModel {
	public int postId;
	public int userId;
	public String type;    			// impression/points
	public int upvoteAmount;
	public int promoId;
	public String timestamp;
	public int id;				// row id in the local queue
}
