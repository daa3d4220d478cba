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
}
