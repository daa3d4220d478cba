/*
 * Fills one call_history_item row per CallRecord, and bindClick in SwipeLayoutAdapter attaches the
 * row's click handling with the listener passed in. The time line is a format string chosen by
 * call direction and filled with the start time and the duration.
 */
package com.elvania.crm.adapter.call;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the call records: the other party, the number, when and how long.
 */
public class CallHistoryListAdapter extends SwipeLayoutAdapter<CallRecord> {

    private final Activity activity;

    public CallHistoryListAdapter(Activity activity, List<CallRecord> items, ItemClickListener<CallRecord> listener) {
        super(items, listener);
        this.activity = activity;
    }

    public void setItems(List<CallRecord> items) {
        // Replaces the list held by SwipeLayoutAdapter; null becomes empty so getView never reads
        // a null list.
        this.items = items == null ? new ArrayList<CallRecord>() : items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.call_history_item, parent, false);
        }
        CallRecord record = (CallRecord) getItem(position);
        ((TextView) convertView.findViewById(R.id.call_name)).setText(record.getDisplayName());
        ((TextView) convertView.findViewById(R.id.call_number)).setText(record.getItemNumber());
        ((TextView) convertView.findViewById(R.id.call_time)).setText(activity.getString(
                record.isCallOut() ? R.string.call_out_time : R.string.call_in_time, record.getStartTime(),
                record.getDuration()));
        // Called on every bind, recycled rows included, with the current position.
        bindClick(convertView, position);
        return convertView;
    }
}
