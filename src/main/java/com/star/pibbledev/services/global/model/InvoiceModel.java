package com.star.pibbledev.services.global.model;

/**
 * Only the status text is kept, using the listed values.
 */
public class InvoiceModel {
	public String status; // [none, sent, accepted, declined, canceled]
}
