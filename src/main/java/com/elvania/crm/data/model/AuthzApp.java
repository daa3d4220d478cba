/*
 * Maps to the authz_app table through AuthzAppDaoImpl, with id as the primary key. No field has a
 * setter, so an instance gets its values by reflection, as ORMLite does when reading a row;
 * tenantId is stored but not exposed.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An app the tenant is authorised to use, cached locally.
 */
@DatabaseTable(tableName = "authz_app", daoClass = AuthzAppDaoImpl.class)
public class AuthzApp implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private String appName;
    @DatabaseField
    private String appUrl;
    @DatabaseField
    private Long tenantId;

    public Long getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
