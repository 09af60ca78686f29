/*
 * Formats pie chart values as percentages with one decimal, and turns slice labels back into a
 * share of the disk size.
 */
package com.ralvatro.apartedgpt.MainUI;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

class PercentFormatterCustom extends ValueFormatter  {
    DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
    private float diskSize;
    private PieChart pieChart;

    private PercentFormatterCustom() {
    }

    PercentFormatterCustom(PieChart pieChart, float diskSize) {
        this();
        try {
            this.pieChart = pieChart;
            // Divides by 1e9: a diskSize of 64000000000 becomes 64.
            this.diskSize = diskSize / 1000000000f;
        }catch(Exception ex){}
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        try {
            // The value is a percentage: 25 × 64 / 100 gives the label "16.0Gb".
            float getVal = value * diskSize / 100.0F;
            return new DecimalFormat("0.0").format(getVal) + "Gb";
        }catch(Exception ignored){return "";}
    }
}
