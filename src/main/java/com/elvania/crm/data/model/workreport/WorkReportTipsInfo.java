package com.elvania.crm.data.model.workreport;

/**
 * A row of the work-report reminders and statistics: a title, a summary and when.
 */
public class WorkReportTipsInfo {

    private Long id;
    private String title;
    private String content;
    private String createDateStr;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }
}
