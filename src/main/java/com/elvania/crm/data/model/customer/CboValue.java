package com.elvania.crm.data.model.customer;

/**
 * One option of a server-defined combobox.
 */
public class CboValue {

    private int value;
    private String label;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
