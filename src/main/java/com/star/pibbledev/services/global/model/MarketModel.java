/*
 * Selectable id and name entry whose toString returns just the name.
 */
package com.star.pibbledev.services.global.model;

public class MarketModel {
	public int id;
	public String name;
	public boolean isSelect;

    @Override
    public String toString() {
        return this.name;
    }
}
