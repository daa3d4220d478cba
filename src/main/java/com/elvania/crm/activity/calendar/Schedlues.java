package com.elvania.crm.activity.calendar;

import java.io.Serializable;

/**
 * A calendar entry as a calendar notification names it.
 */
public class Schedlues implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }
}
