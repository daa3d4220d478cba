package com.elvania.crm.data.model.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter of a list: the field it filters, its label and its values; a radio filter takes one
 * value at most.
 */
public class FilterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private boolean radio;
    private List<FilterItemValue> items = new ArrayList<FilterItemValue>();

    public FilterItem(String name, String label, boolean radio) {
        this.name = name;
        this.label = label;
        this.radio = radio;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRadio() {
        return radio;
    }

    public List<FilterItemValue> getItems() {
        return items;
    }

    /** Checks the value at the position; in a radio filter the others are unchecked. */
    public void setItemChecked(int position, boolean checked) {
        if (radio && checked) {
            for (FilterItemValue value : items) {
                value.setChecked(false);
            }
        }
        items.get(position).setChecked(checked);
    }
}
