/*
 * Graph point: an ISO-8601 date string with an integer amount.
 */
package com.star.pibbledev.services.global.model;

public class GraphDataModel {
	public String date; 			// 2024-08-03T05:33:39Z
	public int amount;
}
