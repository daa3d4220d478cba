/*
 * Holds the context and item list for BaseAdapter subclasses that write getView themselves. The
 * count and the items come from mList, and a row's id is its position.
 */
package com.elvania.crm.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; the subclass draws each row.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;

    public AbstractAdapter(Context context) {
        // Starts from an empty list, so getCount is 0 until items are added.
        this(context, new ArrayList<T>());
    }

    public AbstractAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
