// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super(close, xIndex);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
