/*
 * Puts one ContactsDialogData per row into the dialog item layout's text view, which DataAdapter
 * finds once per row.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;

import java.util.List;

/**
 * The rows of a number/address pick list: the entry's label, if any, before the number or address.
 */
public class ContactsDialogAdapter extends DataAdapter<ContactsDialogData> {

    public ContactsDialogAdapter(Context context, List<ContactsDialogData> dataList) {
        super(context, dataList);
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.dialog_item_text};
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return getResourceView(R.layout.customer_dialog_item);
    }

    @Override
    public void renderData(int position, DataViewHolder vh, View convertView) {
        ContactsDialogData item = getItemT(position);
        String name = item.getName();
        // With no name only the data shows; otherwise the name, two spaces and the data, so name
        // "Office" and data "123" give "Office  123". An empty, non-null name still gets the two
        // spaces.
        vh.getView(TextView.class, R.id.dialog_item_text)
                .setText(name == null ? item.getData() : name + "  " + item.getData());
    }
}
