package com.garvavo.modernage.utils;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Whole numbers with thousands grouping in the device locale, e.g. 1,234,567.
 */
public class NumberFormatHelper {

    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(number);
    }

    public static String formatNumber(double number) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(number);
    }

    public static String formatNumber(BigInteger number) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(number);
    }
}
