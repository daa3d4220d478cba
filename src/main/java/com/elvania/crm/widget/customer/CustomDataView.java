package com.elvania.crm.widget.customer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.List;
import java.util.Map;

/**
 * Shows a record's fields one row each: the field's label and the record's value for it.
 */
public class CustomDataView extends LinearLayout {

    public CustomDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows with the given fields of entity. mode 3 is the read-only detail form, the
     * only one shown.
     */
    public void addFromItem(List<Map<String, String>> items, Map<String, String> entity, Activity activity, int mode) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (Map<String, String> item : items) {
            View row = View.inflate(activity, R.layout.custom_data_row, null);
            ((TextView) row.findViewById(R.id.custom_data_label)).setText(item.get("label"));
            ((TextView) row.findViewById(R.id.custom_data_value)).setText(entity == null ? null : entity.get(item.get("name")));
            addView(row);
        }
    }
}
