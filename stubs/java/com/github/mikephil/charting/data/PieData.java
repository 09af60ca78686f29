/* Stand-in for the MPAndroidChart pie chart classes that the app calls, which no registry here serves. */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stores the value text settings in its own fields, whereas MPAndroidChart's PieData passes each
 * setting on to its data sets.
 */
public class PieData {
    private PieDataSet dataSet;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    private int valueTextColor = 0xFF000000;
    private Typeface valueTypeface;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }
    public void setDataSet(PieDataSet dataSet) { this.dataSet = dataSet; }
    public PieDataSet getDataSet() { return dataSet; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int color) { this.valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTypeface(Typeface typeface) { this.valueTypeface = typeface; }
    public Typeface getValueTypeface() { return valueTypeface; }
}
