package com.elvania.crm.data.model.workreport;

/**
 * A row of the work-report reminders and statistics: a title, a summary and when.
 */
public class WorkReportTipsInfo extends ScheduleWorkReport {

    private String content;
    private String createDateStr;

    public String getContent() {
        return content;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }
}
