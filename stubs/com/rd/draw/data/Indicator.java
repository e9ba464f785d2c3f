/*
 * Stand-in for the page-indicator library's indicator data (com.romandanylyk:pageindicatorview is not
 * served by any registry), under the library's name. Holds only what the animation controller needs:
 * the indicator count, the selected and the last selected position.
 */
package com.rd.draw.data;

/**
 * The library's Indicator also holds sizes, colors, orientation and animation settings; this one
 * keeps only the count and two positions.
 */
public class Indicator {
    private int count;
    private int selectedPosition;
    private int lastSelectedPosition;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }
}
