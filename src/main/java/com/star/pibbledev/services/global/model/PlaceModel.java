/*
 * Place description with latitude and longitude kept as strings.
 */
package com.star.pibbledev.services.global.model;

public class PlaceModel {
	public String description;
	public String lat;
	public String lng;
}
