package com.elvania.crm.data.model.dynamic;

/**
 * One entry of a record's activity log: who did what, and when.
 */
public class Dynamic {

    private Long id;
    private Long createBy;
    private String itemTypeValue;
    private String createDate;

    public Long getId() {
        return id;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public String getItemTypeValue() {
        return itemTypeValue;
    }

    public String getCreateDate() {
        return createDate;
    }
}
