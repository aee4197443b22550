/*
 * Id and name pair with no behavior; fields start zero and null.
 */
package com.star.pibbledev.services.global.model;

public class CategoryModel {
	public int id;
	public String name;
}
