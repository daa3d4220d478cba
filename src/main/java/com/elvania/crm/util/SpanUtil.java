/*
 * Colours a range of characters in a SpannableString in place.
 */
package com.elvania.crm.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Styles parts of a text.
 */
public class SpanUtil {

    public static SpannableString setTextColor(SpannableString text, int start, int end, int color) {
        // Marks the given text itself and hands it back; characters later inserted at either edge
        // of the range stay uncoloured.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
