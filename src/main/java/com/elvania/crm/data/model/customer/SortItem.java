package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * One sort order of a list: its label and the field sorted on.
 */
public class SortItem implements Serializable {

    private static final long serialVersionUID = 1L;


    private String label;
    private String field;
    private boolean checked;
    private Long id;
    private long startDate;
    private long endDate;

    public SortItem(String label, String field, boolean checked) {
        this.label = label;
        this.field = field;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public String getField() {
        return field;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** A choice of a time list: its label and id; a range's start and end are set once chosen. */
    public SortItem(String label, Long id) {
        this.label = label;
        this.id = id;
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
