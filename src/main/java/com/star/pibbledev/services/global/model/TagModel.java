/*
 * Tag with id, text, integer posted value and follow flag.
 */
package com.star.pibbledev.services.global.model;

public class TagModel {
	public int id;
	public String tag;
	public int posted;
	public boolean isFollowed;
}
