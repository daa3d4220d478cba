package com.elvania.crm.util.workreport;

import com.elvania.crm.util.DateUtils;

import java.util.Date;

/**
 * Texts of work reports.
 */
public class WorkReportUtil {

    /** The period a report covers: a day's date, a week's first and last day, or a month. */
    public static String getWorkTime2(String reportType, Long start, Long end) {
        if (start == null) {
            return null;
        }
        if ("week".equals(reportType) && end != null) {
            return DateUtils.getDateEN(new Date(start)) + " ~ " + DateUtils.getDateEN(new Date(end));
        }
        return DateUtils.getDateString(new Date(start), "month".equals(reportType) ? "yyyy-MM" : "yyyy-MM-dd");
    }
}
