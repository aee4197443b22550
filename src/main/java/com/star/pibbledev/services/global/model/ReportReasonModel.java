/*
 * Report reason as a type string paired with a label string.
 */
package com.star.pibbledev.services.global.model;

public class ReportReasonModel  {
	public String type;
	public String label;
}
