package com.elvania.crm.data.model.login;

/**
 * A role the trial offers; its name is what the role list shows.
 */
public class TryRole {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
