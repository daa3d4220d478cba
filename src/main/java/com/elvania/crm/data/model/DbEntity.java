package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * Base of the records kept in the local database. It declares no field, so a subclass may name
 * its own id.
 */
public class DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
