/*
 * Shows SortItems as text rows, with a check drawable at the right end of each checked one. Which
 * item is checked is held in the items themselves.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.customer.SortItem;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort orders of a list, the chosen one marked.
 */
public class SortListAdapter extends BaseAdapter {

    private final Context context;
    private List<SortItem> items = new ArrayList<SortItem>();

    public SortListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SortItem> items) {
        // Does not redraw: the caller must call notifyDataSetChanged afterwards, or the list keeps
        // showing the old rows.
        this.items = items == null ? new ArrayList<SortItem>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SortItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sort_list_item, parent, false));
        SortItem item = getItem(position);
        tv.setText(item.getLabel());
        // A 0 for a side means no drawable, so unchecked rows clear any mark a recycled row still
        // carries.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isChecked() ? R.mipmap.checked : 0, 0);
        return tv;
    }
}
