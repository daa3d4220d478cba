package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * A field whose value differs between a lead and the record it merges into; selectValue says
 * which one stays ("source" or "destValue").
 */
public class TrailConflictFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String field;
    private String fieldName;
    private String sourceValue;
    private String destValue;
    private String selectValue;
    private String flag;

    public String getField() {
        return field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public String getDestValue() {
        return destValue;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public String getFlag() {
        return flag;
    }
}
