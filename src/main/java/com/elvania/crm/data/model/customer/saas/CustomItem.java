package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import java.util.Map;

/**
 * A custom list of the server (such as the close reasons): its values are maps with "id" and "lable".
 * As one custom field of a marketing activity's sign-up form it has its own id and lable, and
 * hasSwipeMenu when it may be moved.
 */
public class CustomItem {

    private List<Map<String, Object>> values;
    private long id;
    private String lable;
    private boolean hasSwipeMenu;

    public long getId() {
        return id;
    }

    public String getLable() {
        return lable;
    }

    public boolean isHasSwipeMenu() {
        return hasSwipeMenu;
    }

    public List<Map<String, Object>> getValues() {
        return values;
    }
}
