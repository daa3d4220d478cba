/*
 * Shows FilterItemValues as grid cells whose selected state mirrors each value's isChecked. The
 * adapter only reads the flags; whoever toggles a value must call notifyDataSetChanged for the
 * cell to redraw.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.customer.FilterItemValue;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a filter group as a grid, the picked ones selected.
 */
public class FilterItemGridAdapter extends BaseAdapter {

    private final Context context;
    private List<FilterItemValue> items = new ArrayList<FilterItemValue>();

    public FilterItemGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FilterItemValue> items) {
        this.items = items == null ? new ArrayList<FilterItemValue>() : items;
        notifyDataSetChanged();
    }

    public List<FilterItemValue> getItems() {
        // Returns the live list, so flags set on its items are what the next draw shows.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItemValue getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The filter_value_item root must be a TextView, because the whole row is cast and used as
        // the label.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.filter_value_item, parent, false));
        tv.setText(getItem(position).getLabel());
        // Set on each bind so a recycled cell does not keep another value's state.
        tv.setSelected(getItem(position).isChecked());
        return tv;
    }
}
