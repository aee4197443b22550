/*
 * Social login data held as strings that start empty.
 */
package com.star.pibbledev.services.global.model;

public class SnsLoginModel {
	public String type = "";
	public String idToken = "";
	public String id = "";
	public String nickname = "";
	public String email = "";
	public String gender = "";
	public String age = "";
	
	/**
	 * Returns all seven fields to their initial empty values, allowing the instance to be reused.
	 */
	public void reset() {
		this.type = "";
		this.idToken = "";
		this.id = "";
		this.nickname = "";
		this.email = "";
		this.gender = "";
		this.age = "";
	}
}
