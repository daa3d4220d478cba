/*
 * Draws the statistics time ranges with the chosen one marked, and keeps the custom range's start
 * and end as yyyy-MM-dd strings that a tapped date picker rewrites. getStartTimeL and getEndTimeL
 * turn these strings into millisecond bounds, and the end bound reaches the last millisecond of
 * its day. Every row gets the start and end texts and their click handlers, but only the chosen
 * custom row makes them visible.
 */
package com.elvania.crm.adapter.Count;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.util.DateUtils;
import com.isales.saas.crm.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The time ranges of the statistics, one of them chosen. The custom range (id 6) shows its start
 * and end, today at first; a tap on either picks a date.
 */
public class CountSortTimeAdapter extends BaseListAdapter<SortItem> {

    private static final long CUSTOM = 6;

    private SortItem selItem;
    private String startTime;
    private String endTime;

    public CountSortTimeAdapter(Context context, List<SortItem> items, FragmentManager fragmentManager) {
        super(context, items);
        // Both bounds start as today's date, so a custom range with no picks covers today alone.
        startTime = endTime = DateUtils.getDateString(new Date(), "yyyy-MM-dd");
    }

    public void setSelItem(SortItem selItem) {
        this.selItem = selItem;
        notifyDataSetChanged();
    }

    public SortItem getSelSortItem() {
        return selItem;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getStartTimeL() {
        return DateUtils.stringToDate(startTime).getTime();
    }

    /** The end of the end day. */
    public long getEndTimeL() {
        // 24L keeps the product a long: 24 × 3600 × 1000 = 86,400,000, so 86,399,999 ms are added
        // to the time parsed for the end date. If that parsed time is midnight, the result is the
        // last millisecond of that day.
        return DateUtils.stringToDate(endTime).getTime() + 24L * 3600 * 1000 - 1;
    }

    @Override
    public int getItemResource() {
        return R.layout.count_time_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        SortItem item = getItem(position);
        ((TextView) holder.getView(R.id.count_time_item_name)).setText(item.getLabel());
        // Compares by identity, not equals, so selItem must be the very object from the list for
        // its row to be marked.
        holder.getView(R.id.count_time_item_check).setSelected(item == selItem);
        boolean custom = item.getId() == CUSTOM && item == selItem;
        holder.getView(R.id.count_time_item_range).setVisibility(custom ? View.VISIBLE : View.GONE);
        TextView start = holder.getView(R.id.count_time_item_start);
        TextView end = holder.getView(R.id.count_time_item_end);
        start.setText(startTime);
        end.setText(endTime);
        // Each listener reads the current field only when tapped, so the picker opens on the date
        // the row shows at that moment.
        start.setOnClickListener(new PickDate(true));
        end.setOnClickListener(new PickDate(false));
        return convertView;
    }

    private class PickDate implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        private final boolean start;

        PickDate(boolean start) {
            this.start = start;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.stringToDate(start ? startTime : endTime));
            new DatePickerDialog(mContext, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month counts from 0, hence month + 1: month 0 and day 5 give "-01-05".
            // The fixed locale keeps the digits Latin whatever the device's locale.
            String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
            if (start) {
                startTime = date;
            } else {
                endTime = date;
            }
            // Redraws so the row shows the new date; getStartTimeL and getEndTimeL read the new
            // value at once.
            notifyDataSetChanged();
        }
    }
}
