/* Stand-in for the MPAndroidChart pie chart classes that the app calls, which no registry here serves. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    /**
     * Only y is kept; an MPAndroidChart Entry also holds an x value.
     */
    public Entry(float y) { this.y = y; }
    public float getY() { return y; }
}
