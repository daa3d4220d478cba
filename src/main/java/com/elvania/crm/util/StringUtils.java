package com.elvania.crm.util;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean hasLength(CharSequence str) {
        return str != null && str.length() > 0;
    }

    public static boolean isEmpty(String str) {
        return !hasLength(str);
    }

    public static boolean hasSize(java.util.Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    /** The number as it is; kept in one place for the lists that show numbers. */
    public static String formatPhoneNumber(String phone) {
        return phone;
    }
}
