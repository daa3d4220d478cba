package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * One value of a filter, and whether it is chosen.
 */
public class FilterItemValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String value;
    private boolean checked;

    public FilterItemValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
