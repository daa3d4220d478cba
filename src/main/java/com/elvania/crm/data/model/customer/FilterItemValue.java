/*
 * One pickable value with a mutable check mark; FilterItem flips these marks and clears every
 * value of a radio group before it checks one.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * One value of a filter group, or one pickable entry (such as a competitor).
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

    @Override
    public boolean equals(Object o) {
        // Equality rests on value alone, so label and check mark are ignored and a value is found
        // in a list whatever its label or checked state.
        return o instanceof FilterItemValue && value != null && value.equals(((FilterItemValue) o).value);
    }

    @Override
    public int hashCode() {
        // Hashes only value, matching equals.
        return value == null ? 0 : value.hashCode();
    }
}
