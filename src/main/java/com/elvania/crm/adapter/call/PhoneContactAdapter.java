/*
 * Draws CallContact rows, name and phone, from the items kept by SortAdapter, and gives the
 * pinned-header list the sort letter of any position as its floating header text. shouldIndexShow
 * decides for each row whether its tv_index letter shows.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.sortlist.SortAdapter;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * The phone's contacts filed by letter, each section headed by its letter.
 */
public class PhoneContactAdapter extends SortAdapter<CallContact> implements SuspendingHeaderListView.PinnedHeaderAdapter {

    private final int layoutId;

    public PhoneContactAdapter(List<CallContact> items, int layoutId) {
        this.layoutId = layoutId;
        // layoutId is assigned before setItems, so it is already set when the rows are built.
        setItems(items);
    }

    @Override
    public String getSuspendingText(int position) {
        // Reads modelItems directly, so position must be below its size.
        return modelItems.get(position).getSortLetters();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(layoutId, parent, false);
        }
        CallContact contact = getItem(position);
        shouldIndexShow((TextView) convertView.findViewById(R.id.tv_index), position, null);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.contact_number)).setText(contact.getPhone());
        return convertView;
    }
}
