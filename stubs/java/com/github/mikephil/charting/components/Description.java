/* Stand-in for the MPAndroidChart pie chart classes that the app calls, which no registry here serves. */
package com.github.mikephil.charting.components;

public class Description {
    /** The chart draws no description. */
    public void setEnabled(boolean enabled) {}
}
