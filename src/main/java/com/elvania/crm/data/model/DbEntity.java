package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the entities kept in the local database: a generated row id.
 */
public abstract class DbEntity {

    @DatabaseField(generatedId = true)
    private Long id;

    public Long getId() {
        return id;
    }
}
