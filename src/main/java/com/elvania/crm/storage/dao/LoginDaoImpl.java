package com.elvania.crm.storage.dao;

import com.elvania.crm.data.model.Login;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The accounts that logged in on this device, listed on the login screen.
 */
public class LoginDaoImpl extends BaseDaoImpl<Login, Long> {

    public LoginDaoImpl(ConnectionSource connectionSource, Class<Login> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
