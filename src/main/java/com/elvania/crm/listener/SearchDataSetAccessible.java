package com.elvania.crm.listener;

import java.util.List;

/**
 * A screen whose rows the search screen reads: the set to search in and the rows already chosen.
 */
public interface SearchDataSetAccessible<T> {

    List<T> getFilterDataSet();

    void setFilterDataSet(List<T> filterDataSet);

    List<T> getSelectedDataSet();

    void setSelectedDataSet(List<T> selectedDataSet);

    void clear();
}
