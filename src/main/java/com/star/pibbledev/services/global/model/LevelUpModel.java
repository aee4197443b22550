/*
 * Holds the available and necessary integers referenced by UserModel.levelUpModel.
 */
package com.star.pibbledev.services.global.model;

public class LevelUpModel {
	public int available;		// 200
	public int necessary;		// 300
}
