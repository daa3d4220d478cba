package com.elvania.crm.data.model.workreport;

/**
 * A work report's attached image: its address, or a local path while it is being sent.
 */
public class WorkReportAttachment {

    private String sourceId;

    public String getSourceId() {
        return sourceId;
    }
}
