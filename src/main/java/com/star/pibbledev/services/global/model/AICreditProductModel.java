/*
 * Product data holder; title, description and price start empty, id and drawable null.
 */
package com.star.pibbledev.services.global.model;

import android.graphics.drawable.Drawable;

public class AICreditProductModel {
	public String id;
	public String title = "";
	public String description = "";
	public String price = "";
	
	public Drawable productDrawable;
}
