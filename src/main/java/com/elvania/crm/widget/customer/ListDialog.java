package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.isales.saas.crm.R;

/**
 * A dialog holding one list, with an optional title above it. The caller gives the adapter and
 * hears the taps on its rows.
 */
public class ListDialog extends Dialog {

    private final ListView listView;

    private final TextView titleView;

    public ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_dialog);
        listView = (ListView) findViewById(R.id.list_dialog_list);
        titleView = (TextView) findViewById(R.id.list_dialog_title);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }
}
