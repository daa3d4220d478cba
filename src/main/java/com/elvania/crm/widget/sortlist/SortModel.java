package com.elvania.crm.widget.sortlist;

/**
 * A row of a sorted list: the item and the letter it is filed under.
 */
public class SortModel<T> {

    private final T data;
    private final String sortLetters;

    public SortModel(T data, String sortLetters) {
        this.data = data;
        this.sortLetters = sortLetters;
    }

    public T getData() {
        return data;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
