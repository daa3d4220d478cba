package com.elvania.crm.util;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean hasLength(CharSequence str) {
        return str != null && str.length() > 0;
    }
}
