package com.elvania.crm.data.model.schedule;

import com.elvania.crm.activity.calendar.CalendarType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A calendar entry as a calendar notification carries it; flag "immediate" marks a message sent at once.
 */
public class Schedlue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;
    private String flag;
    private String msgContent;
    private Long startTime;
    private long endTime;
    private boolean executed;
    private ArrayList<CalendarType> types;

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

    public Long getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Whether the schedule was carried out. */
    public boolean isExecuted() {
        return executed;
    }

    /** The schedule's types; null when the reply names none. */
    public ArrayList<CalendarType> getTypes() {
        return types;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Schedlue && id != null && id.equals(((Schedlue) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
