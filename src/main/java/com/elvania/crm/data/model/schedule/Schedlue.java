package com.elvania.crm.data.model.schedule;

import java.io.Serializable;

/**
 * A schedule of the calendar: its title, start and end (epoch milliseconds) and whether it was
 * carried out.
 */
public class Schedlue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private long startTime;
    private long endTime;
    private boolean executed;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isExecuted() {
        return executed;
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
