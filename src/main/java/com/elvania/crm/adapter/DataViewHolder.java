package com.elvania.crm.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one DataAdapter row, found once by id and kept for reuse.
 */
public class DataViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    void setView(int id, View view) {
        views.put(id, view);
    }

    public <V extends View> V getView(Class<V> clazz, int id) {
        return clazz.cast(views.get(id));
    }
}
