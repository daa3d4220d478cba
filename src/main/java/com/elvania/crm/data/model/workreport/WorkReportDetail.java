package com.elvania.crm.data.model.workreport;

import com.elvania.crm.data.model.dynamic.Dynamic;

import java.util.List;

/**
 * A work report as its detail screen shows it: the text, the attached images and who acted on it.
 */
public class WorkReportDetail extends ScheduleWorkReport {

    private String content;
    private List<WorkReportAttachment> attachments;
    private List<Dynamic> logs;

    public String getContent() {
        return content;
    }

    public List<WorkReportAttachment> getAttachments() {
        return attachments;
    }

    public List<Dynamic> getLogs() {
        return logs;
    }
}
