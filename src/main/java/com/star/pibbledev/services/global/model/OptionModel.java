/*
 * Single boolean isInit, false by default; ChatItemModel.option refers to it.
 */
package com.star.pibbledev.services.global.model;

public class OptionModel {
	public boolean isInit;
}
