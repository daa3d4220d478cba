package com.elvania.crm.data.model.customer;

import java.io.Serializable;
import java.util.List;

/**
 * A filter group: its field, label and values; checked means the group is open, itemChecked that
 * a value is picked.
 */
public class FilterItem implements Serializable {

    private static final long serialVersionUID = 1L;


    private String field;
    private String label;
    private boolean radio;
    private List<FilterItemValue> items;
    private boolean checked;
    private boolean itemChecked;

    public FilterItem(String field, String label, boolean radio, List<FilterItemValue> items) {
        this.field = field;
        this.label = label;
        this.radio = radio;
        this.items = items;
    }

    public String getField() {
        return field;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isItemChecked() {
        return itemChecked;
    }

    public void setItemChecked(boolean itemChecked) {
        this.itemChecked = itemChecked;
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
