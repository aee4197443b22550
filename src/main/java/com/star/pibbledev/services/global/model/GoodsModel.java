package com.star.pibbledev.services.global.model;

/**
 * price is text, and isNew is an int rather than a boolean.
 */
public class GoodsModel {
	public int id;
	public String title;
	public String price; 			// [1000]
	public String description;
	public String site; 			// Coingeico, Marketplace_D_Piplus
	public String status; 			// created, ordered, delivering, received, exchange_requested, exchange_progress, exchange_completed, return_requested, return_progress, return_completed 
	public String goodsOrderId;
	public int isNew;
}
