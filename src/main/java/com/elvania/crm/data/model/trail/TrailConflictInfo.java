package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * A record that a lead duplicates: the field that matched, its content, the customer and its owner.
 */
public class TrailConflictInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String content;
    private String customerName;
    private String owner;
    private Long customerId;

    public String getFieldName() {
        return fieldName;
    }

    public String getContent() {
        return content;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getOwner() {
        return owner;
    }
}
