/*
 * Pairs a live ImageView reference with a selection flag.
 */
package com.star.pibbledev.services.global.model;

import android.widget.ImageView;

public class PinModel {
	public ImageView img;
	public boolean isSelect;
}
