/*
 * Promotion settings and state, with integer budget plus total, impression and action spending.
 */
package com.star.pibbledev.services.global.model;

public class PromotionModel {
	public int id;
	public String destination;
	public int duration;
	public String siteUrl;
	public String actionButton;
	public boolean isPaused;
	public boolean isClosed;
	
	public int budget;
	public int totalSpent;
	public int impressionSpent;
	public int actionSpent;
}
