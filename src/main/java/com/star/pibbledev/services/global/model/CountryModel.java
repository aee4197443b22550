/*
 * Pairs a numeric id with an iso code string; no behavior.
 */
package com.star.pibbledev.services.global.model;

public class CountryModel {
	public int id;
	public String iso;
}
