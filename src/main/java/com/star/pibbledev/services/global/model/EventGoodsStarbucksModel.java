/*
 * Single image string field, initialised empty rather than null.
 */
package com.star.pibbledev.services.global.model;

public class EventGoodsStarbucksModel {
	public String goodsImg = "";
}
