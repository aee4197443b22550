/*
 * Media item with URLs and both current and original pixel dimensions; unset ints stay zero.
 */
package com.star.pibbledev.services.global.model;

public class MediaModel {
	public String url;
	public String thumbnail;
	public String poster;
	public String mineType;
	public String s3ld;
	public int width;
	public int height;
	public int originalWidth;
	public int originalHeight;
}
