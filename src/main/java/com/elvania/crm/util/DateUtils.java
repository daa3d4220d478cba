package com.elvania.crm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") or as milliseconds.
 */
public class DateUtils {

    /** The date of a time in milliseconds (or a date text), in the format. */
    public static String timeToDate(String time, String format) {
        try {
            return getDateString(new Date(Long.parseLong(time)), format);
        } catch (NumberFormatException e) {
            return getDateString(stringDateToDate(time), format);
        }
    }

    /** The date a text gives, with or without its time; null if it gives none. */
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

    /** The date in the format; "" for no date. */
    public static String getDateString(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.CHINA).format(date);
    }
}
