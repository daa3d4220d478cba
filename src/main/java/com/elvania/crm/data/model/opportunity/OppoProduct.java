package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * A product of the catalogue as opportunities and contracts pick it.
 */
public class OppoProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
