package com.elvania.crm.data.constant;

/**
 * Module type numbers the server uses.
 */
public class CRMBaseConstant {

    public static final int MODULE_TYPE_CUSTOMER = 1;
}
