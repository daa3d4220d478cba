package com.elvania.crm.data.model.customer.saas;

import java.io.Serializable;

/**
 * A customer; a nearby-customer notification carries one with the count of customers near.
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer num;
    private Long ownerId;
    private String locationAddress;

    public Integer getNum() {
        return num;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getLocationAddress() {
        return locationAddress;
    }
}
