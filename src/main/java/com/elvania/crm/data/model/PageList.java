package com.elvania.crm.data.model;

import java.util.List;

/**
 * One page of a paged list.
 */
public class PageList<T> {

    private int pageNo;
    private int pageSize;
    private int totalCount;
    private List<T> data;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<T> getData() {
        return data;
    }
}
