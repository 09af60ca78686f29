/*
 * Draws and refreshes a half-doughnut pie chart of a disk's partitions. createDiskChart styles the
 * chart, loads fonts and then calls setData. setData turns each partition into a slice sized by
 * its partition size and labelled with its formatted filesystem. Later setData calls reuse the
 * PieDataSet and PieData created on the first pass. Slice colours come from the static
 * colorsPieChunks array, which is rebuilt from Constants.CHART_COLORS on every setData. Per
 * partition, white is then inserted for empty space and creating partitions are turned light blue.
 */
package com.ralvatro.apartedgpt.MainUI;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.DiskGptVO;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

import java.util.ArrayList;

/**
 * ChartMainView show the information of chart Pie from a DiskGptVO
 * Include chart values and colors
 */

public class ChartMainView {

    MainPresenter mainPresenter;

    private PieChart chart;
    DiskGptVO diskGptVO;
    /**
     * Both objects are created on the first setData, and later calls update them in place.
     */
    PieData data;
    PieDataSet dataSet;

    private Typeface typefaceRubik, typefaceRubikBold, typefaceRubikLight;
    private Typeface typefaceRoboto, typefaceRobotoBold, typefaceRobotoLight;


    //Colores pie chart
    public static int[] colorsPieChunks;


    //*******************************************************
    //Constructor
    //*******************************************************

    public ChartMainView(PieChart chart, DiskGptVO diskGptVO, MainPresenter mainPresenter) {
        this.chart = chart;
        this.diskGptVO = diskGptVO;
        this.mainPresenter = mainPresenter;
    }


    //*******************************************************
    //Methods
    //*******************************************************

    public void createDiskChart() {

        try {
            moveOffScreen();
            chart.getDescription().setEnabled(false);
            // Fonts must be loaded before setData, because initData applies typefaceRoboto to the
            // value labels.
            setFonts();
            chart.setCenterTextTypeface(typefaceRoboto);
            chart.setCenterText(generateCenterSpannableText());

            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.TRANSPARENT);
            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);
            // Both radii are percentages of the chart radius. The gap between 58 and 61 draws a
            // thin white ring at alpha 110 around the hole.
            chart.setHoleRadius(58f);
            chart.setTransparentCircleRadius(61f);
            chart.setDrawCenterText(true);
            // enable rotation of the pieChart by touch
            chart.setRotationEnabled(false);
            chart.setHighlightPerTapEnabled(true);

            //**************************************
            chart.setMaxAngle(180f); // HALF CHART
            // Combined with a 180-degree max angle, starting at 180 degrees draws only a
            // semicircle. The center text is then lifted by 20 so it sits inside the half.
            chart.setRotationAngle(180f);
            chart.setCenterTextOffset(0, -20);
            //**************************************
            setData();
            // Animation starts after setData so it plays on the freshly set entries.
            chart.animateY(1400, Easing.EaseInOutQuad);

            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(16f);

        } catch (Exception e) {
        }
    }

    private void setFonts() {
        typefaceRubik = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.rubik_bold);
        typefaceRubikBold = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.rubik_bold);
        typefaceRubikLight = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.rubik_medium);

        typefaceRoboto = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.roboto);
        typefaceRobotoBold = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.roboto_bold);
        typefaceRobotoLight = ResourcesCompat.getFont(mainPresenter.mainActivity, R.font.roboto_light);
    }

    private SpannableString generateCenterSpannableText() {

        // The disk model string becomes the center caption. Every span covers its full length, so
        // an empty model gives zero-length spans and a blank center.
        String overall = diskGptVO.getModel();

        SpannableString s = new SpannableString(overall);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, overall.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, overall.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#2F4F4F")), 0, overall.length(), 0);//gris verdoso
        //Dark Slate Gray
        return s;
    }


    /**
     * Creates the dataset with an empty legend label. setDataSet applies the same styling to the
     * existing object on later refreshes.
     */
    private void initDataSet(ArrayList<PieEntry> entries) {

        dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(10f);
        // Percent mode shows each slice as its share of the summed entry values rather than as a
        // raw size.
        chart.setUsePercentValues(true);
        dataSet.setValueLinePart1OffsetPercentage(70.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.5f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Colours are read only after setData has finished adjusting colorsPieChunks, so any
        // inserted white or light-blue entries take effect.
        dataSet.setColors(colorsPieChunks);
    }

    private void setDataSet(ArrayList<PieEntry> entries) {

        // Replaces the entries of the dataset that data already holds, so the same object stays
        // attached to the chart.
        dataSet.clear();
        dataSet.setValues(entries);
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(10f);
        chart.setUsePercentValues(true);
        dataSet.setValueLinePart1OffsetPercentage(70.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.5f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setColors(colorsPieChunks);
    }

    private void initData(PieDataSet dataSet) {
        data = new PieData(dataSet);

        PercentFormatterCustom formatter = new PercentFormatterCustom(chart, diskGptVO.getSize());
        data.setValueFormatter(formatter);
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.parseColor("#2F4F4F"));//gris
        data.setValueTypeface(typefaceRoboto);
    }


    public void setData() {

        try {

            // Each refresh starts from the base palette, so changes made to the colours by a
            // previous call don't pile up.
            colorsPieChunks = makeArrayColors();

            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

            for (int k = 0; k < diskGptVO.getListPartitions().size(); k++) {
                //Se crean la entradas para cada Partition
                PartitionGptVO partitionGptVO = diskGptVO.getListPartitions().get(k);



                // Extended partitions get a zero-size, unlabelled entry. This keeps entry indexes
                // equal to partition index k, which the colour steps below rely on.
                if (partitionGptVO.getType().equals("extended")) {
                    entries.add(new PieEntry(0, ""));
                } else {
                    String fs = partitionGptVO.getFsFormated();

                    // Empty-space labels are blanked so those slices show no filesystem name.
                    if (fs.equals(Config.resources.getString(R.string.empty_space_str)) || fs.equals(Config.resources.getString(R.string.empty_extended_space_str))) {
                        fs = "";
                    }

                    // For an empty slot, white is inserted at index k and later colours shift
                    // right by one. This slice turns white while the following partitions keep the
                    // palette order.
                    if (partitionGptVO.getCode() == Constants.EMPTY || partitionGptVO.getFsFormated().equals(Config.resources.getString(R.string.empty_extended_space_str))) {
                        colorsPieChunks = makeArrayColorsAddWhite(k);
                    }

                    if (partitionGptVO.getNum() == Constants.CREATING)
                    {
                        // This overwrites rather than inserts, so a partition being created turns
                        // light blue at its own index without shifting the others.
                        colorsPieChunks[k] = Color.parseColor("#99CCFF");
                    }


                    // The slice value is the raw partition size. Percent mode converts it to a
                    // share of the sum of all entries.
                    entries.add(new PieEntry(partitionGptVO.getSize(), fs));
                }
            }

            // The first call creates the dataset and data object, and later calls reuse them so
            // the chart keeps the same instances.
            if (dataSet == null) {
                initDataSet(entries);
            } else {
                setDataSet(entries);
            }

            if (data == null) {
                initData(dataSet);
            } else {
                data.setDataSet(dataSet);
            }

            chart.setData(data);

            //  Posicion de los labels
            chart.setExtraOffsets(15.f, -70.f, 15.f, 0.f);
            // Forces a redraw with the new data and offsets.
            chart.invalidate();

        } catch (Exception e) {
            Log.d("APartedGpt", "Exception setData chart:" + e.getMessage());
        }
    }


    /**
     * Returns a copy of colorsPieChunks that is one entry longer, with white at position and every
     * later colour shifted right. For [A,B,C] and position 1: i=0 takes A, i=1 becomes white and
     * skips to 2 to take B, and i=3 takes C, giving [A,white,B,C].
     */
    public int[] makeArrayColorsAddWhite(int position) {
        int[] resultColors = new int[colorsPieChunks.length + 1];

        for (int i = 0, k = 0; i < resultColors.length; i++, k++)//k position changers in colors , i position changes in resultColors
        {
            if (i == position) {
                resultColors[i] = Color.WHITE;
                i++;
            }

            resultColors[i] = colorsPieChunks[k];

        }

        return resultColors;

    }

    private int[] makeArrayColors() {
        // A fresh array is filled, so setData can change entries in colorsPieChunks without
        // altering Constants.CHART_COLORS.
        int[] colors = new int[Constants.CHART_COLORS.length];
        for (int k = 0; k < Constants.CHART_COLORS.length; k++) {
            colors[k] = Constants.CHART_COLORS[k];
        }
        return colors;
    }

    private void moveOffScreen() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainPresenter.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
    }
}
