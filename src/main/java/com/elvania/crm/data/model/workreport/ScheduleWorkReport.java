package com.elvania.crm.data.model.workreport;

/**
 * A work report as the report lists hold it.
 */
public class ScheduleWorkReport {

    private Long id;
    private String title;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
