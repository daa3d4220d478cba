package com.elvania.crm.data.constant;

/**
 * Server paths of the call screens that are requested by direct URL.
 */
public class CallConstant {

    public static final String REQUEST_CALL_RECORD_LIST = "mobile/call/records";
}
