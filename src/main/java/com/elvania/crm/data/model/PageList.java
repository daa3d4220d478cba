package com.elvania.crm.data.model;

import java.util.List;

/**
 * One page of a paged list: its number (from 1), the number of pages and the page's items.
 */
public class PageList<T> {

    private int currentPage;
    private int totalPages;
    private List<T> items;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<T> getItems() {
        return items;
    }
}
