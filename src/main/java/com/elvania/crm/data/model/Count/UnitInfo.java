/*
 * Carries a single unit string, read and written through plain accessors with no checks.
 */
package com.elvania.crm.data.model.Count;

public class UnitInfo {
    String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
