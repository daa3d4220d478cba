/*
 * Shows a name, company and one number per CallContact, in a row layout the caller supplies, which
 * must hold the contact_name, contact_company and contact_number views. Rows come from the
 * application's shared inflater and are reused without a holder, so each bind looks the views up
 * again.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recent call contacts: the name, the company and the number that a tap dials.
 */
public class CallContactAdapter extends BaseAdapter {

    private List<CallContact> items;
    private final int layoutId;

    public CallContactAdapter(List<CallContact> items, int layoutId) {
        this.layoutId = layoutId;
        setItems(items);
    }

    public void setItems(List<CallContact> items) {
        // A null list becomes empty, so getCount and getItem need no null check.
        this.items = items == null ? new ArrayList<CallContact>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CallContact getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(layoutId, parent, false);
        }
        CallContact contact = getItem(position);
        // The company number comes first, then phone, then tel, which is used even when empty:
        // with compTel empty and phone set, the phone number shows.
        String number = StringUtils.hasLength(contact.getCompTel()) ? contact.getCompTel()
                : StringUtils.hasLength(contact.getPhone()) ? contact.getPhone() : contact.getTel();
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.contact_company)).setText(contact.getCompanyName());
        ((TextView) convertView.findViewById(R.id.contact_number)).setText(number);
        return convertView;
    }
}
