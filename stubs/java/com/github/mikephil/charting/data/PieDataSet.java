/* Stand-in for the MPAndroidChart pie chart classes that the app calls, which no registry here serves. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slice spacing, selection shift, value line and value position setters ignore their arguments
 * here, unlike MPAndroidChart, which stores them.
 */
public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private List<PieEntry> values = new ArrayList<>();
    private int[] colors = {0xFF888888};

    public PieDataSet(List<PieEntry> values, String label) { setValues(values); }
    public void setValues(List<PieEntry> values) { this.values = new ArrayList<>(values); }
    public List<PieEntry> getValues() { return values; }
    public void clear() { values.clear(); }
    public void setColors(int... colors) { this.colors = colors; }
    public int getColor(int index) { return colors[index % colors.length]; }
    public void setSliceSpace(float sliceSpace) {}
    public void setSelectionShift(float shift) {}
    public void setValueLinePart1OffsetPercentage(float percent) {}
    public void setValueLinePart1Length(float length) {}
    public void setValueLinePart2Length(float length) {}
    public void setYValuePosition(ValuePosition position) {}
}
