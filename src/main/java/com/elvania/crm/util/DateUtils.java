package com.elvania.crm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to and from the texts the server and the screens use.
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The server's date text in its longest matching form; null when none matches. */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException e) {
                // try the next, shorter form
            }
        }
        return null;
    }

    public static String getDateString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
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
        Calendar c = weekStart(weeks);
        return getDateString(c.getTime(), "yyyy-MM-dd");
    }

    public static String getSundayOfWeek(int weeks) {
        Calendar c = weekStart(weeks);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return getDateString(c.getTime(), "yyyy-MM-dd");
    }

    /** The first day of this month moved by the given number of months, as yyyy-MM-dd. */
    public static String getFirstDayOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return getDateString(c.getTime(), "yyyy-MM-dd");
    }

    public static String getLastDayOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDateString(c.getTime(), "yyyy-MM-dd");
    }

    private static Calendar weekStart(int weeks) {
        Calendar c = Calendar.getInstance();
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday + weeks * 7);
        return c;
    }
}
