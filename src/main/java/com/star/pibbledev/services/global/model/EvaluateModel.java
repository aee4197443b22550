/*
 * Four integer score and reward values, all zero until assigned.
 */
package com.star.pibbledev.services.global.model;

public class EvaluateModel {
	public int finalScore;
	public int aiScore;
	public int adjustScore;
	public int rewardBrush;
}
