/*
 * Writes an int in Chinese numerals, digit by digit with each place's unit.
 */
package com.elvania.crm.util;

/**
 * Numbers as Chinese numerals.
 */
public class NumberUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /** 1 → 一, 10 → 十, 12 → 十二, 20 → 二十, 105 → 一百零五; up to 9999. */
    public static String Num2Cn(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        String digits = String.valueOf(Math.abs(number));
        StringBuilder out = new StringBuilder(number < 0 ? "负" : "");
        // Zeros are held back, and a single 零 is written before the next nonzero digit, so 1000
        // gives 一千 and 1005 gives 一千零五.
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            // unit indexes UNITS by place: for 1010 the ones get 千 and 十, giving 一千零一十; 一 stays
            // because the tens do not lead.
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                out.append(DIGITS[0]);
                zero = false;
            }
            // 十二, not 一十二, when the tens lead
            if (!(d == 1 && unit == 1 && i == 0)) {
                out.append(DIGITS[d]);
            }
            out.append(UNITS[unit]);
        }
        return out.toString();
    }
}
