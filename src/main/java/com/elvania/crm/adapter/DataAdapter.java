/*
 * Base for list adapters whose subclass builds and fills the rows. getView asks getLayout for a
 * new row only when no recycled row is given, looks up each id from getFindViewByIDs once into a
 * DataViewHolder, and stores that holder as the row's tag. renderData then runs on every bind.
 * Recycled rows reuse the holder from their tag, so renderData must set every view it changes.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose subclass names its row layout and the ids to look up; the views are found
 * once per row into a DataViewHolder and handed to renderData.
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> dataList;

    public DataAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    public abstract int[] getFindViewByIDs();

    public abstract View getLayout(int position, DataViewHolder vh);

    public abstract void renderData(int position, DataViewHolder vh, View convertView);

    public View getResourceView(int layoutRes) {
        // Inflated with no parent, so the layout root's own layout parameters are dropped and the
        // list applies its defaults.
        return LayoutInflater.from(mContext).inflate(layoutRes, null);
    }

    public T getItemT(int position) {
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItemT is only reached for positions below this count.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemT(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataViewHolder vh;
        if (convertView == null) {
            vh = new DataViewHolder();
            convertView = getLayout(position, vh);
            for (int id : getFindViewByIDs()) {
                // An id that is not found in the row is stored as null, and the holder then
                // returns null for it.
                vh.setView(id, convertView.findViewById(id));
            }
            convertView.setTag(vh);
        } else {
            vh = (DataViewHolder) convertView.getTag();
        }
        renderData(position, vh, convertView);
        return convertView;
    }
}
