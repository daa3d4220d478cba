package com.elvania.crm.data.model.schedule;

/**
 * A calendar entry as a calendar notification carries it; flag "immediate" marks a message sent at once.
 */
public class Schedlue {

    private String title;
    private String flag;
    private String msgContent;
    private Long startTime;

    public String getTitle() {
        return title;
    }

    public String getFlag() {
        return flag;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public Long getStartTime() {
        return startTime;
    }
}
