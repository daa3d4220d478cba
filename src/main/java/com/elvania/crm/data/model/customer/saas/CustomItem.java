package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import java.util.Map;

/**
 * A custom list of the server (such as the close reasons): its values are maps with "id" and "lable".
 */
public class CustomItem {

    private List<Map<String, Object>> values;

    public List<Map<String, Object>> getValues() {
        return values;
    }
}
