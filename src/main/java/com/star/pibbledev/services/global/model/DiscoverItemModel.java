package com.star.pibbledev.services.global.model;

/**
 * A search result. category gives the kind of result and type gives the section, using the listed
 * values.
 */
public class DiscoverItemModel {
	public int id;
	public String category; // [people, place, tag, title, link]
	public String avatar;
	public int avatarTemp;
	public String searchText;
	public String title;
	public String details;
	public boolean isShowingCopy;
	public PlaceModel placeModel;
	public String type;						// [home, marketplace, videos, rockets, archive, canna, bankslist, treasure]
}
