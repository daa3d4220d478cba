package com.elvania.crm.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.List;

/**
 * Rows of a pick dialog, each text on its own background colour.
 */
public class DialogItemWithColorAdapter extends BaseAdapter {

    private final Context context;
    private final List<ItemWithColor> items;

    public DialogItemWithColorAdapter(Context context, List<ItemWithColor> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemWithColor getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.customer_dialog_item, parent, false));
        tv.setText(getItem(position).text);
        tv.setBackgroundColor(ContextCompat.getColor(context, getItem(position).colorRes));
        return tv;
    }

    public static class ItemWithColor {
        private final String text;
        private final int colorRes;

        public ItemWithColor(String text, int colorRes) {
            this.text = text;
            this.colorRes = colorRes;
        }

        public String getText() {
            return text;
        }
    }
}
