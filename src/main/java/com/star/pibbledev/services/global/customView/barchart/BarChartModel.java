/*
 * Plain holder for one chart bar: an int value, a display text, a title and a free-form tag, each
 * set and read through paired accessors with no checks.
 */
package com.star.pibbledev.services.global.customView.barchart;

public class BarChartModel{
    private int barValue;
    /**
     * Typed as Object, so readers must cast it back themselves.
     */
    private Object barTag;
    private String barText;
    private String barTitle;

    public void setBarValue(int barValue) {
        this.barValue = barValue;
    }

    public void setBarTag(Object barTag) {
        this.barTag = barTag;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }

    public void setBarTitle(String barTitle) {
        this.barTitle = barTitle;
    }

    public int getBarValue(){
        return this.barValue;
    }

    public Object getBarTag(){
        return this.barTag;
    }

    public String getBarText(){
        return this.barText;
    }

    public String getBarTitle(){
        return this.barTitle;
    }
}
