package com.garvavo.modernage.utils;

import com.garvavo.modernage.controllers.CalendarController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Game dates as text: "dd.MM.yyyy" for display, "yyyy-MM-dd HH:mm:ss" for the dates stored
 * with countries and diplomacy.
 */
public class DateFormatHelper {

    private static final String DISPLAY_FORMAT = "dd.MM.yyyy";
    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.ENGLISH).format(date);
    }

    /** The date of a display string, or null when it is not one. */
    public static Date parseDate(String date) {
        return parse(date, DISPLAY_FORMAT);
    }

    public static String formatDateCountryUpdate(Date date) {
        return new SimpleDateFormat(STORED_FORMAT, Locale.ENGLISH).format(date);
    }

    /** The date of a stored string, or null when it is empty or not one. */
    public static Date parseDateCountryUpdate(String date) {
        return parse(date, STORED_FORMAT);
    }

    /**
     * True when no date is stored, or when at least the given number of game years (365 days
     * each) has passed since it.
     */
    public static boolean isTimeIsUp(String storedDate, int years) {
        Date date = parseDateCountryUpdate(storedDate);
        if (date == null) {
            return true;
        }
        Date limit = CalendarController.getInstance().getAfterCurrentTime(-365 * years);
        return !limit.before(date);
    }

    private static Date parse(String date, String format) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
