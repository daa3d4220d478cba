/*
 * Builds a label for each filter followed by one tappable view for each of its values. The filters
 * come from the "data" extra or, when that is missing or empty, from defaultItems for the module.
 * A tap changes the checked flag on the FilterItem itself and then redraws every value of that
 * filter from the model. Confirm returns that same list with its changes.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.DateUtils;
import com.isales.saas.crm.R;

import java.util.ArrayList;

/**
 * The filters of a module's list (extras module, data: the filters as last chosen). A tap on a
 * value checks or unchecks it; the top bar's confirm returns the filters as "data".
 */
public class FilterActivity extends CommonActivity {

    private ArrayList<FilterItem> items;
    private LinearLayout layout;

    @Override
    protected int getLayoutResID() {
        return R.layout.filter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.filter_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.confirm);
        layout = (LinearLayout) findViewById(R.id.filter_items);
        items = (ArrayList<FilterItem>) getIntent().getSerializableExtra("data");
        // An empty list falls back too. For any module other than the work report, defaultItems
        // returns nothing and the screen stays blank.
        if (items == null || items.isEmpty()) {
            items = defaultItems(getIntent().getStringExtra("module"));
        }
        for (final FilterItem item : items) {
            TextView label = new TextView(this);
            label.setText(item.getLabel());
            layout.addView(label);
            for (int i = 0; i < item.getItems().size(); i++) {
                final int position = i;
                final TextView value = (TextView) getLayoutInflater().inflate(R.layout.filter_value, layout, false);
                value.setText(item.getItems().get(i).getLabel());
                value.setSelected(item.getItems().get(i).isChecked());
                // The tag is the field name followed by the index, for example "reportType2". The
                // tap handler uses it to find the other views of the same filter.
                value.setTag(item.getField() + position);
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checked state is changed through setItemChecked. The loop then reads
                        // every value of the filter back from the model, not just the tapped one,
                        // so the views match whatever the model now holds.
                        item.setItemChecked(position, !item.getItems().get(position).isChecked());
                        for (int j = 0; j < item.getItems().size(); j++) {
                            layout.findViewWithTag(item.getField() + j).setSelected(item.getItems().get(j).isChecked());
                        }
                    }
                });
                layout.addView(value);
            }
        }
    }

    /** The module's filters with nothing chosen. */
    private ArrayList<FilterItem> defaultItems(String module) {
        ArrayList<FilterItem> out = new ArrayList<FilterItem>();
        if (Common.Module.WORK_REPORT.getName().equals(module)) {
            FilterItem time = new FilterItem("reportTime", getString(R.string.filter_report_time), true, new ArrayList<FilterItemValue>());
            String today = DateUtils.getDateEN(new java.util.Date());
            time.getItems().add(new FilterItemValue(getString(R.string.date_today), today + "," + today));
            time.getItems().add(new FilterItemValue(getString(R.string.date_this_week),
                    DateUtils.getMondayOfWeek(0) + "," + DateUtils.getSundayOfWeek(0)));
            time.getItems().add(new FilterItemValue(getString(R.string.date_this_month),
                    DateUtils.getFirstDayOfMonth(0) + "," + DateUtils.getLastDayOfMonth(0)));
            out.add(time);
            FilterItem type = new FilterItem("reportType", getString(R.string.filter_report_type), true, new ArrayList<FilterItemValue>());
            String[] types = getResources().getStringArray(R.array.work_report_types);
            for (int i = 0; i < types.length; i++) {
                type.getItems().add(new FilterItemValue(types[i], String.valueOf(i + 1)));
            }
            out.add(type);
        }
        return out;
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Returns the filters even when nothing changed, including any built by defaultItems.
        setResult(RESULT_OK, new Intent().putExtra("data", items));
        finish();
    }
}
