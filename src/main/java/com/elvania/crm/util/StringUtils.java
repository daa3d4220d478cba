package com.elvania.crm.util;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean hasLength(CharSequence str) {
        return str != null && str.length() > 0;
    }

    private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;\",\\\\\\[\\].<>/?！￥…（）—【】‘’；：“”。，、？]");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** True when the text holds none of the punctuation and symbol characters. */
    public static boolean notContainSpecial(String str) {
        return str != null && !SPECIAL.matcher(str).find();
    }

    public static boolean validateEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isEmpty(String str) {
        return !hasLength(str);
    }

    public static boolean hasSize(java.util.Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean checkMobile(String str) {
        return str != null && str.matches("1\\d{10}");
    }

    /** The number as it is; kept in one place for the lists that show numbers. */
    public static String formatPhoneNumber(String phone) {
        return phone;
    }
}
