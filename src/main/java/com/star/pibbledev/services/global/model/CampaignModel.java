package com.star.pibbledev.services.global.model;

/**
 * Raised and goal are whole numbers. Work out progress in floating point, because 50 / 200 in int
 * arithmetic is 0.
 */
public class CampaignModel {
	public String title;
	public int raised;					// Integer, в USD
	public int goal;					// Integer, в USD
	public String raisingFor; 			// jpy
	
	public CategoryModel categoryModel;
}
