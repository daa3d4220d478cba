package com.elvania.crm.util.opportunity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Figures of opportunities and contracts as the screens show them.
 */
public class OppoUtil {

    /** The number in the DecimalFormat pattern, e.g. "###,###.##" gives 1,234.5. */
    public static String numberFormat(BigDecimal number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }
}
