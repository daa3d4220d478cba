package com.elvania.crm.util;

/**
 * The tenant's settings that the screens show beside figures.
 */
public class UserInfoUtil {

    /** The currency unit after amounts. */
    public static String unit = "元";
}
