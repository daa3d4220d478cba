/*
 * A read-only contact of a customer; it is Serializable so that a Customer holding its contact
 * list can itself be serialised.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * A contact person of a customer, as the server gives it.
 */
public class CustomerContact implements Serializable {

    /**
     * Boxed, so a contact sent without an id keeps null.
     */
    private Long id;
    private String name;
    private String mobile;
    private String tel;
    private String email;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }
}
