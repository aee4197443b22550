/*
 * Two integer fields, limit and earn, both defaulting to zero.
 */
package com.star.pibbledev.services.global.model;

public class BrushRewardsModel {
	public int limit;
	public int earn;
}
