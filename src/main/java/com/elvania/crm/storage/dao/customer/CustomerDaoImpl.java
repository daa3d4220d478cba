package com.elvania.crm.storage.dao.customer;

import com.elvania.crm.data.model.customer.saas.Customer;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The customers kept in the local database; DBHelper.getDao(Customer.class) gives this class.
 */
public class CustomerDaoImpl extends BaseDaoImpl<Customer, Long> {

    public CustomerDaoImpl(ConnectionSource connectionSource, Class<Customer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
