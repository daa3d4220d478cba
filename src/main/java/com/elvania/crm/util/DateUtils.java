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

    /** The date a server text gives, as stringDateToDate reads it. */
    public static Date stringToDate(String text) {
        return stringDateToDate(text);
    }

    /** A time in a list: the time alone today, month and day this year, else the full date. */
    public static String getDateStr3(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return getDateString(date, "yyyy-MM-dd HH:mm");
        }
        if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return getDateString(date, "HH:mm");
        }
        return getDateString(date, "MM-dd HH:mm");
    }

    /** Monday of this week moved by the given number of weeks, as yyyy-MM-dd. */
    public static String getMondayOfWeek(int weeks) {
        return getDateEN(weekStart(weeks).getTime());
    }

    public static String getSundayOfWeek(int weeks) {
        Calendar c = weekStart(weeks);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return getDateEN(c.getTime());
    }

    /** The first day of this month moved by the given number of months, as yyyy-MM-dd. */
    public static String getFirstDayOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return getDateEN(c.getTime());
    }

    public static String getLastDayOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDateEN(c.getTime());
    }

    private static Calendar weekStart(int weeks) {
        Calendar c = Calendar.getInstance();
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday + weeks * 7);
        return c;
    }
}
