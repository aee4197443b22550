/*
 * Event settings held entirely as strings defaulting to empty, including numeric-looking prices
 * and counts; only the nested starbucks model starts null.
 */
package com.star.pibbledev.services.global.model;

public class EventInfoModel {
	public String billingPricePib = "";
	public String billingPricePibStr = "";
	public String limitPerDay = "";
	public String todayMyPurchaseCount = "";
	public String colorBackgroud = "";
	public String eventTitle = "";
	public String textTitle = "";
	public String textDescription1 = "";
	public String textDescription2 = "";
	public EventGoodsStarbucksModel starbucks;
}
