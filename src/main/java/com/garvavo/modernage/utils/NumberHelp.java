/*
 * Turns BigDecimal and other numbers into display strings using a NumberFormat whose locale comes
 * from the app's current-locale string resource, and writes them into OpenSansTextView widgets.
 * The plain get and set variants cut to a fixed scale and truncate by default. getRound and
 * getSmallerRound choose the number of decimals from the value's size, and the smallest values
 * skip the formatter and use BigDecimal's own text.
 */
package com.garvavo.modernage.utils;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberHelp {

    private static final BigDecimal SMALLEST = new BigDecimal("0.001");
    private static final BigDecimal SMALL = new BigDecimal("0.01");



    /*
     * Scale 0
     */

    public static String get(BigDecimal number) {
        // RoundingMode.DOWN truncates toward zero: 9.99 gives "9" and -1.5 gives "-1".
        return get(number, 0, RoundingMode.DOWN);
    }

    public static String getForEditText(BigDecimal number){
        // Uses French grouping whatever the app language, so 12345.9 becomes "12 345" with a
        // space-like separator.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
        return format.format(number.setScale(0, RoundingMode.DOWN));
    }
    /*
     * Scale number
     */
    public static String get(BigDecimal number, int scale) {
        return get(number, scale, RoundingMode.DOWN);
    }
    /*
     * Scale and RM number
     */
    public static String get(BigDecimal number, int scale, RoundingMode roundingMode) {
        // The default number instance drops trailing zeros and keeps at most three fraction
        // digits. So setScale(2) of 2.5 still prints "2.5", and scales above 3 are rounded again
        // by the formatter.
        return numberInstance().format(number.setScale(scale, roundingMode));
    }
    /*
     * Any number
     */
    public static String get(Object number) {
        // Only Number values can be formatted; any other object makes NumberFormat throw
        // IllegalArgumentException.
        return numberInstance().format(number);
    }
    /*
     * Change format for country
     */
    public static NumberFormat numberInstance() {
        // Because the locale is read from a resource, it follows whatever locale the resources
        // currently resolve to.
        Locale curentLocale = new Locale(GameEngineController.getString(R.string.curent_locale));

        if (curentLocale.getLanguage().equals("ar")) {//Arabic need English format
            curentLocale = Locale.ENGLISH;
        } else if (curentLocale.getLanguage().equals("pt") || curentLocale.getLanguage().equals("es")) {//Portuguese & Spanish use French format
            curentLocale = Locale.FRANCE;
        }

        return NumberFormat.getNumberInstance(curentLocale);
    }
    /*
     * Scale 0
     */
    public static void set(OpenSansTextView destination, BigDecimal number) {
        destination.setText(get(number, 0, RoundingMode.DOWN));
    }

    /*
    * Scale number
    */
    public static void set(OpenSansTextView destination, BigDecimal number, int scale) {
        destination.setText(get(number, scale, RoundingMode.DOWN));
    }

    /*
    * Scale and RM number
    */
    public static void set(OpenSansTextView destination, BigDecimal number, int scale, RoundingMode roundingMode) {
        destination.setText(get(number, scale, roundingMode));
    }

    /*
    * Any number
    */
    public static void set(OpenSansTextView destination, Object number) {
        destination.setText(get(number));
    }

    public static void setRoundText(OpenSansTextView destination, BigDecimal number) {
        String newText = getRound(number);
        if(!destination.getText().equals(newText)){
            destination.setText(newText);
        }
    }

    public static String getSmallerRound(BigDecimal number) {
        // Non-zero values below 0.01 use String.valueOf, so they get no locale separators. For
        // example, 0.00042 gives "0.0004", and any negative value reaches the five-decimal branch,
        // so -5 gives "-5.00000".
        if (number.compareTo(SMALL) < 0 && number.compareTo(BigDecimal.ZERO) != 0) {
            if (number.compareTo(SMALLEST) >= 0) {
                return String.valueOf(number.setScale(3, RoundingMode.HALF_EVEN));
            } else if (number.compareTo(new BigDecimal("0.0001")) >= 0) {
                return String.valueOf(number.setScale(4, RoundingMode.HALF_EVEN));
            } else {
                return String.valueOf(number.setScale(5, RoundingMode.HALF_EVEN));
            }
        }
        return getRound(number);
    }

    public static String getRound(BigDecimal number) {
        String res = "";

        if (number.compareTo(BigDecimal.ZERO) == 0)
            return "0";

        // Every negative number also lands here, e.g. -12 gives "-12.0000".
        if (number.compareTo(SMALLEST) < 0) {
            res = String.valueOf(number.setScale(4, RoundingMode.HALF_EVEN));
            return res;
        }

        if (number.compareTo(SMALL) < 0) {
            res = get(number, 3, RoundingMode.HALF_EVEN);
            return res;
        }

        if (number.compareTo(BigDecimal.TEN) < 0) {
            res = get(number, 2, RoundingMode.HALF_EVEN);
            return res;
        }

        // From ten up, the value rounded to 0 and to 1 decimals is compared. 12.04 gives 12 and
        // 12.0, which are equal, so the result is "12"; 12.36 gives 12 and 12.4, so the result is
        // "12.4".
        if (number.setScale(0, RoundingMode.HALF_EVEN).compareTo(number.setScale(1, RoundingMode.HALF_EVEN)) == 0) {
            res = get(number, 0, RoundingMode.HALF_EVEN);
            return res;
        }

        res = get(number, 1, RoundingMode.HALF_EVEN);
        return res;
    }
}
