/*
 * Place description, id and coordinates, all strings defaulting to empty.
 */
package com.star.pibbledev.services.global.model;

public class LocationModel {
	public String description = "";
	public String placeId = "";
	public String latitude = "";
	public String longitude = "";
}
