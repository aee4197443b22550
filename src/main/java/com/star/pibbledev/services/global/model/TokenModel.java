/*
 * Token with a boxed Double balance that can be null; toString gives the symbol.
 */
package com.star.pibbledev.services.global.model;

public class TokenModel {
	public int id;
	public String symbol;
	public Double available;
	public boolean isSelect;
	
	
    @Override
    public String toString() {
        return this.symbol;
    }
}
