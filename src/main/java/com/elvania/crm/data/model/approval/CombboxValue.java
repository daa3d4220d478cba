/*
 * Two options are equal only when both their stored value and their shown text match, with nulls
 * compared as values, so list lookups such as indexOf match on both parts.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

/**
 * One option of a form's choice field: the stored value and the text shown.
 */
public class CombboxValue implements Serializable {

    private String value;
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // option.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CombboxValue that = (CombboxValue) o;
        return (value == null ? that.value == null : value.equals(that.value))
                && (text == null ? that.text == null : text.equals(that.text));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: both parts feed the hash and a null part counts as 0, so an option
        // with both parts null hashes to 0.
        return 31 * (value == null ? 0 : value.hashCode()) + (text == null ? 0 : text.hashCode());
    }
}
