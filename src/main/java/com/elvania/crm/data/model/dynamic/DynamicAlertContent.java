package com.elvania.crm.data.model.dynamic;

/**
 * The part of a work-dynamic notification that names the dynamic.
 */
public class DynamicAlertContent {

    private Long dynamicId;

    public Long getDynamicId() {
        return dynamicId;
    }
}
