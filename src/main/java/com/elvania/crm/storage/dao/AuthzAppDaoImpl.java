/*
 * ORMLite DAO for the cached authorised apps, keyed by a Long id, with a read of every row and an
 * insert-or-update.
 */
package com.elvania.crm.storage.dao;

import com.elvania.crm.data.model.AuthzApp;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The cached authorised apps.
 */
public class AuthzAppDaoImpl extends BaseDaoImpl<AuthzApp, Long> {

    public AuthzAppDaoImpl(ConnectionSource connectionSource, Class<AuthzApp> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<AuthzApp> getAuthzApps() throws SQLException {
        return queryForAll();
    }

    public void saveOrUpdate(AuthzApp authzApp) throws SQLException {
        // Inserts when no row has the app's id, otherwise updates that row.
        createOrUpdate(authzApp);
    }
}
