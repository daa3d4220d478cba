package com.elvania.crm.data.model.customer.saas;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A record as a form: its fields (each with the "name" of its value and the "label" shown) and
 * its values by field name.
 */
public class CustomerBase implements Serializable {

    private List<Map<String, String>> items;

    private Map<String, String> entity;

    public List<Map<String, String>> getItems() {
        return items;
    }

    public Map<String, String> getEntity() {
        return entity;
    }
}
