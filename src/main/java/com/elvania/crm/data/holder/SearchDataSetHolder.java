/*
 * Keeps two list references under the SearchDataSetAccessible interface: the set to filter and the
 * set already chosen. Lists are stored and returned as given, not copied, and both are null until
 * set and again after clear().
 */
package com.elvania.crm.data.holder;

import com.elvania.crm.listener.SearchDataSetAccessible;

import java.util.List;

/**
 * Keeps the data sets a screen hands to the search screen.
 */
public class SearchDataSetHolder<T> implements SearchDataSetAccessible<T> {

    private List<T> filterDataSet;
    private List<T> selectedDataSet;

    @Override
    public List<T> getFilterDataSet() {
        return filterDataSet;
    }

    @Override
    public void setFilterDataSet(List<T> filterDataSet) {
        this.filterDataSet = filterDataSet;
    }

    @Override
    public List<T> getSelectedDataSet() {
        return selectedDataSet;
    }

    @Override
    public void setSelectedDataSet(List<T> selectedDataSet) {
        this.selectedDataSet = selectedDataSet;
    }

    @Override
    public void clear() {
        filterDataSet = null;
        selectedDataSet = null;
    }
}
