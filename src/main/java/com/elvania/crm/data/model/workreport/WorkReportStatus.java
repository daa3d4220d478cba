package com.elvania.crm.data.model.workreport;

/**
 * Whether the user has read a work report: status 0 unread, 1 read.
 */
public class WorkReportStatus {

    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
