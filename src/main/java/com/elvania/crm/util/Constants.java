package com.elvania.crm.util;

/**
 * Result codes of requests that did not reach the server.
 */
public class Constants {

    /** No network, or the server could not be reached. */
    public static final int ERROR_REQUESTDATA_NONET = -2;
}
