package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * A choice of a sort or time list: its label and id, and for a time range its start and end
 * (epoch milliseconds).
 */
public class SortItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private Long id;
    private long startDate;
    private long endDate;

    public SortItem(String label, Long id) {
        this.label = label;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
