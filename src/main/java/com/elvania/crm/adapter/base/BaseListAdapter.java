/*
 * getView inflates the subclass's layout only when the list passes no recycled row, ties a
 * ViewHolder to the row as its tag, and hands the row and the holder to getItemView, which must
 * return the row. The holder finds each view by id the first time it is asked and caches it, so
 * later binds of the same row skip the search. refreshListData swaps the whole list and redraws.
 */
package com.elvania.crm.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over listData: each row inflates getItemResource() once and looks its views up
 * through a ViewHolder that keeps them.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> listData;

    public BaseListAdapter(Context mContext, List<T> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    public abstract int getItemResource();

    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    /** Shows the given rows in place of the old ones. */
    public void refreshListData(List<T> listData) {
        // Keeps the given list itself, not a copy; a null list shows no rows.
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the root keeps its layout
            // parameters and the list still adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            // A missing id caches null, which reads as "not cached", so it is searched again on
            // the next call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked: asking for the wrong view type fails with ClassCastException
            // at the caller's assignment.
            return (V) view;
        }
    }
}
