/*
 * Coin entry whose toString yields only its symbol, possibly null.
 */
package com.star.pibbledev.services.global.model;

public class CoinModel {
	public int id;
	public String symbol;
	public Double available_coin_num;

	@Override
	public String toString() {
		return this.symbol;
	}
}
