/*
 * Draws RightMenuListItem names as text rows, coloured by one type for the whole list: 0 uses the
 * top colour and any other value the bottom colour. getItemId returns the entry's own id, so a
 * click listener's id argument is that id rather than the position.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a record home page's right-hand menu; type 0 is the top list, 1 the bottom one.
 */
public class RightMenuListAdapter extends BaseAdapter {

    private final Context context;
    private final List<RightMenuListItem> items;
    /**
     * Defaults to 0, the top colour, until setMenuListType is called. No notifyDataSetChanged
     * follows the setter, so a change shows only on the next redraw.
     */
    private int menuListType;

    public RightMenuListAdapter(Context context, List<RightMenuListItem> items) {
        this.context = context;
        // Keeps the caller's list; null becomes empty.
        this.items = items == null ? new ArrayList<RightMenuListItem>() : items;
    }

    public void setMenuListType(int menuListType) {
        this.menuListType = menuListType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RightMenuListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.right_menu_item, parent, false));
        tv.setText(getItem(position).getName());
        // Set on every bind, so recycled rows take the current type's colour.
        tv.setTextColor(context.getResources().getColor(menuListType == 0 ? R.color.right_menu_top : R.color.right_menu_bottom));
        return tv;
    }

    public static class RightMenuListItem {
        private final int id;
        private final String name;

        public RightMenuListItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
