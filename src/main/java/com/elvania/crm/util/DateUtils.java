package com.elvania.crm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the lists and notifications show them.
 */
public class DateUtils {

    /** message: a time label in a notification list; conversation: the date of a conversation row. */
    public enum Type {
        message, conversation
    }

    /** The date in the pattern; "" for no date. */
    public static String getDateString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The date of a time in milliseconds (or a date text), in the format. */
    public static String timeToDate(String time, String format) {
        try {
            return getDateString(new Date(Long.parseLong(time)), format);
        } catch (NumberFormatException e) {
            return getDateString(stringDateToDate(time), format);
        }
    }

    /** The date a text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd") gives; null if none. */
    public static Date stringDateToDate(String date) {
        if (date == null) {
            return null;
        }
        for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(date);
            } catch (ParseException e) {
                // the next format
            }
        }
        return null;
    }

    public static String getDateTimeString(Date date) {
        return getDateString(date, "yyyy-MM-dd HH:mm");
    }

    public static String getDateEN(Date date) {
        return getDateString(date, "yyyy-MM-dd");
    }

    /** Today's dates show the time only, yesterday's "昨天", this year's the month and day, older ones the full date. */
    public static String dateToString(Date date, Type type) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        boolean thisYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (thisYear && days == 0) {
            return getDateString(date, "HH:mm");
        }
        if (thisYear && days == 1) {
            return type == Type.message ? "昨天 " + getDateString(date, "HH:mm") : "昨天";
        }
        if (thisYear) {
            return getDateString(date, type == Type.message ? "MM-dd HH:mm" : "MM-dd");
        }
        return getDateString(date, type == Type.message ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }
}
