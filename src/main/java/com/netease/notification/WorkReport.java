/*
 * Carries a work report's notification or tip: the report and its operator and reporter, its
 * period as two Long dates, its texts and a creation date already formatted, all read-only through
 * getters.
 */
package com.netease.notification;

/**
 * Payload of a work-report notification (and of a work-report tip).
 */
public class WorkReport {

    /**
     * Names for the report periods; reportType is kept as a String, and this class never converts
     * it to this enum or Type.
     */
    public enum ReportType {
        day, week, month
    }

    /** reader: submitted to me; author: my report was read; participants: copied to me. */
    public enum Type {
        reader, author, participants, comment
    }

    /**
     * The primitive id and object read 0 when unset, where the Long fields read null.
     */
    private long id;
    private Long operId;
    private String reportType;
    private String type;
    private Long reporter;
    private int object;
    private Long reportStartDate;
    private Long reportEndDate;
    private String title;
    private String subTitle;
    private String content;
    /**
     * Kept as ready text, unlike the Long start and end dates of the period.
     */
    private String createDateStr;

    public long getId() {
        return id;
    }

    public Long getOperId() {
        return operId;
    }

    public String getReportType() {
        return reportType;
    }

    public String getType() {
        return type;
    }

    public Long getReporter() {
        return reporter;
    }

    public int getObject() {
        return object;
    }

    public Long getReportStartDate() {
        return reportStartDate;
    }

    public Long getReportEndDate() {
        return reportEndDate;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }
}
