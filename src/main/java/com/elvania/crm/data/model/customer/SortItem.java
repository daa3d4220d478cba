package com.elvania.crm.data.model.customer;

/**
 * One sort order of a list: its label and the field sorted on.
 */
public class SortItem {

    private String label;
    private String field;
    private boolean checked;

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
}
