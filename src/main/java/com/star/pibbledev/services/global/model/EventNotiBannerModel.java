package com.star.pibbledev.services.global.model;

/**
 * Compare type against the constants below. All fields start as empty text.
 */
public class EventNotiBannerModel {
	public String type = "";
	public String text = "";
	public String url = "";

//	type: notification[text only, no icon], banner[icon + text + button], popup
//	text: [Text or Text Code]
//	url: [Url of Zoom Icon or New Event Page]

	public static final String TypeNoti    = "notification";
	public static final String TypeBanner  = "banner";
	public static final String TypePopup   = "popup";

}
