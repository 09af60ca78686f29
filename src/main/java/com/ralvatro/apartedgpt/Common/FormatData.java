/*
 * Converts byte counts to display text and parses size text back into bytes, using decimal units
 * (1000, not 1024). formatData chooses its unit either from the global
 * MainPresenter.FORMAT_DATA_TYPE or from an explicit format code, then delegates to
 * formatToSectors or formatToGb. getBytesFromSize reverses this for strings such as "2048s" or
 * "1,5GB".
 */
package com.ralvatro.apartedgpt.Common;

import android.util.Log;

import com.ralvatro.apartedgpt.MainUI.MainPresenter;

import java.math.BigDecimal;
import java.util.Locale;

public class FormatData {

    //cambia el formato específico de información
    public static String formatData(long value, int sectorBytes) {
        // The unit comes from shared global state, so output changes everywhere when that mode
        // changes; an unknown mode returns "".
        switch (MainPresenter.FORMAT_DATA_TYPE) {
            case Constants.FORMAT_BYTES:
                return value + "b";

            case Constants.FORMAT_SECTORS:
                return formatToSectors(value, sectorBytes);
            case Constants.FORMAT_GB:
                return formatToGb(value);
        }
        return "";
    }

    //formatea según el formato indicado
    public static String formatData(long value, int sectorBytes, int format) {
        switch (format) {
            case Constants.FORMAT_BYTES:
                return value + "b";

            case Constants.FORMAT_SECTORS:
                return formatToSectors(value, sectorBytes);
            case Constants.FORMAT_GB:
                return formatToGb(value);
        }
        return "";
    }

    //devuelve los bytes en Base K/M/G a partir de un String con valor numérico
    public static Long getBytesFromSize(String value, int sectorBytes) {
        // Decimal multipliers held in BigDecimal, so a fractional input such as 1.5GB is exact
        // (1500000000) before longValue truncates the result.
        BigDecimal K = new BigDecimal("1000");
        BigDecimal M = K.multiply(K);
        BigDecimal G = K.multiply(K.multiply(K));
        BigDecimal T = K.multiply(K.multiply(K.multiply(K)));
        long size = 0;
        String strValue;
        try {
            // Upper-casing and turning commas into dots makes "1,5gb" read as 1.5GB.
            strValue = value.toUpperCase().replace(",", ".");
            // The order of checks matters: "KB", "MB", "GB" and "TB" all contain "B", so the plain
            // "B" case must come last. Sectors use Long.valueOf, so "2048s" with 512-byte sectors
            // gives 1048576, while a fractional sector count fails.
            if (strValue.contains("S")) {
                value = strValue.replace("S", "");
                size = Long.valueOf(value.trim()) * sectorBytes;
            } else if (strValue.contains("KB")) {
                value = strValue.replace("KB", "");
                size = new BigDecimal(value.trim()).multiply(K).longValue();
            } else if (strValue.contains("MB")) {
                value = strValue.replace("MB", "");
                size = new BigDecimal(value.trim()).multiply(M).longValue();
            } else if (strValue.contains("GB")) {
                value = strValue.replace("GB", "");
                size = new BigDecimal(value.trim()).multiply(G).longValue();
            } else if (strValue.contains("TB")) {
                value = strValue.replace("TB", "");
                size = new BigDecimal(value.trim()).multiply(T).longValue();
            } else if (strValue.contains("B")) {
                value = strValue.replace("B", "");
                size = new BigDecimal(value.trim()).longValue();
            } else {
                size = new BigDecimal(strValue.trim()).longValue();
            }
        } catch (Exception e) {
            Log.d("APartedGpt", "Number Format exception:" + e.getCause());
        }
        return size;
    }

    private static String formatToGb(long value) {
        double K = value / 1000.0;
        double M = K / 1000;
        double G = M / 1000;
        double T = G / 1000;

        // Each threshold picks the largest unit at or above 1; 1536000 gives M = 1.536, which
        // prints as "1.5mb". Locale.US forces a dot as the decimal separator.
        return value < 1000 ? value + "b" :
                value < 1000000 ? String.format(Locale.US,"%.1f", K) + "kb" :
                        value < 1000000000 ? String.format(Locale.US,"%.1f", M) + "mb" :
                                value < 1000000000000L ? String.format(Locale.US,"%.1f", G) + "gb" :
                                        String.format(Locale.US,"%.1f", T) + "tb";

    }

    private static String formatToSectors(long value, int sectorBytes) {
        // Integer division floors the result, and 0 is raised to 1, so any value below one sector,
        // including 0, shows as "1s"; a sectorBytes of 0 throws ArithmeticException.
        long realValue = value / sectorBytes;
        if (realValue == 0) realValue = 1;
        return realValue + "s";
    }
}
