/*
 * Shows a month grid of days with a schedule count on each and, below it, the schedules of the
 * selected day. The year and month fields drive showMonth, which gets the day cells, settles the
 * selection, then requests the counts for the whole grid and the list for the selected day. Both
 * requests go through command, which wraps an action name and its data as one JSON parameter. The
 * month buttons change year and month and call showMonth again. A grid click changes only the
 * selection and the day list. onResume also calls showMonth, so returning from another screen
 * reloads everything.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calendar.bizs.calendars.DPCManager;
import com.calendar.entities.DPInfo;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month of an employee's schedules (extras employeeId, employeeName), or of one record's (itemId,
 * itemName): each day of the grid shows how many it holds, and the day picked lists them.
 */
public class CalendarActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * year and month are 1-based calendar values, with month from 1 to 12.
     */
    private int year;
    private int month;
    /**
     * Rows of seven cells; the grid adapter and the count range assume six rows.
     */
    private DPInfo[][] cells;
    /**
     * The selected day as zero-padded year-month-day text, the same form as the keys of counts.
     */
    private String selected;
    /**
     * Day text to number of schedules; replaced as a whole by every count reply.
     */
    private Map<String, Integer> counts = new HashMap<String, Integer>();
    /**
     * Final and shared with listAdapter, so it is refilled in place rather than replaced.
     */
    private final List<Schedlue> schedules = new ArrayList<Schedlue>();
    private BaseAdapter gridAdapter;
    private CalendarAdapter listAdapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar;
    }

    public String getItemId() {
        return getIntent().getStringExtra("itemId");
    }

    public String getItemName() {
        return getIntent().getStringExtra("itemName");
    }

    @Override
    protected void findView() {
        super.findView();
        String name = getIntent().getStringExtra("employeeName");
        // The title is the record name if given, otherwise the employee name, otherwise the
        // default title.
        getTopbarTitle().setText(getItemName() != null ? getItemName() : name != null ? name : getString(R.string.calendar_title));
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.calendar_type_title);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1-based month.
        month = today.get(Calendar.MONTH) + 1;
        gridAdapter = new GridAdapter();
        GridView grid = (GridView) findViewById(R.id.calendar_grid);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(this);
        listAdapter = new CalendarAdapter(this, schedules);
        ((ListView) findViewById(R.id.calendar_list)).setAdapter(listAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.calendar_prev).setOnClickListener(this);
        findViewById(R.id.calendar_next).setOnClickListener(this);
    }

    /** Schedules may have changed in the screens this one opened. */
    @Override
    protected void onResume() {
        super.onResume();
        showMonth();
    }

    private void showMonth() {
        cells = DPCManager.getInstance().obtainDPInfo(year, month);
        ((TextView) findViewById(R.id.calendar_month)).setText(String.format(Locale.CHINA, "%d年%d月", year, month));
        // Keeps the selection if its year-month prefix matches the shown month. Otherwise the loop
        // takes the first in-month cell and lets only today's cell replace it, so the result is
        // today in the current month and the first day in any other month.
        if (selected == null || !selected.startsWith(String.format(Locale.CHINA, "%04d-%02d", year, month))) {
            selected = null;
            for (DPInfo[] week : cells) {
                for (DPInfo cell : week) {
                    if (cell.isInMonth() && (selected == null || cell.isToday())) {
                        selected = date(cell);
                    }
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
        // The range runs from the first to the last cell of the grid, so the leading and trailing
        // days of the next and previous months get counts too.
        getScheduleCount(year, month, cells[0][0], cells[5][6]);
        // Loads the day list only after the selection is settled, since the request sends it.
        loadDay();
    }

    @Override
    public void onClick(View v) {
        // Month steps wrap across years: next from 12 gives 13, which becomes month 1 of the next
        // year, and previous from 1 gives 0, which becomes month 12 of the year before.
        month += v.getId() == R.id.calendar_next ? 1 : -1;
        if (month == 0 || month == 13) {
            year += month == 0 ? -1 : 1;
            month = month == 0 ? 12 : 1;
        }
        showMonth();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid position maps to row position/7 and column position%7, so position 15 is row 2,
        // column 1. A day outside the month can be selected without the grid changing month.
        selected = date(cells[position / 7][position % 7]);
        gridAdapter.notifyDataSetChanged();
        loadDay();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        startActivity(new Intent(this, CalendarTypeActivity.class));
    }

    private static String date(DPInfo cell) {
        // Zero padding, which turns month 3 into "03", keeps this text matching the count keys and
        // the prefix test in showMonth.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", cell.getYear(), cell.getMonth(), cell.getDay());
    }

    private Map<String, Object> owner() {
        Map<String, Object> data = new HashMap<String, Object>();
        // Both owner keys are always sent, and each is null when its extra is absent.
        data.put("employeeId", getIntent().getSerializableExtra("employeeId"));
        data.put("itemId", getItemId());
        return data;
    }

    /** Sends a calendar command; success gets the reply's data as the given type. */
    static <T> void command(String action, Map<String, Object> data, Type type, SubRequestCallback<T> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The whole request travels as one JSON text under "data", built from the action and its
        // data map.
        params.put("data", new Gson().toJson(new Prarams(action, data)));
        HttpRequestProxy.getInstance().request(type, R.string.action_calendar_executedto, params, callback, false);
    }

    /** Counts the schedules of each day from the first cell to the last, and redraws the grid. */
    public void getScheduleCount(int year, int month, DPInfo first, DPInfo last) {
        Map<String, Object> data = owner();
        // The range runs from the first cell to the last cell of the grid.
        data.put("start", date(first));
        data.put("end", date(last));
        command("count", data, new TypeToken<Result<Map<String, Integer>>>() {
        }.getType(), new ToastRequestCallback<Map<String, Integer>>(R.string.common_load_error) {
            @Override
            public void success(Map<String, Integer> result) {
                // A null reply becomes an empty map, so getView's lookups find nothing instead of
                // failing.
                counts = result == null ? new HashMap<String, Integer>() : result;
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadDay() {
        Map<String, Object> data = owner();
        data.put("date", selected);
        command("list", data, new TypeToken<Result<List<Schedlue>>>() {
        }.getType(), new ToastRequestCallback<List<Schedlue>>(R.string.common_load_error) {
            @Override
            public void success(List<Schedlue> result) {
                // The list is cleared even when the reply is null, which leaves the day empty.
                schedules.clear();
                if (result != null) {
                    schedules.addAll(result);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Six weeks of seven days, the cell count that getItem's row and column split assumes.
            return 42;
        }

        @Override
        public DPInfo getItem(int position) {
            return cells[position / 7][position % 7];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.calendar_day, parent, false);
            }
            DPInfo cell = getItem(position);
            TextView day = (TextView) convertView.findViewById(R.id.calendar_day_text);
            day.setText(cell.getText());
            // Days outside the shown month are drawn disabled.
            day.setEnabled(cell.isInMonth());
            Integer count = counts.get(date(cell));
            ((TextView) convertView.findViewById(R.id.calendar_day_count)).setText(count == null ? "" : String.valueOf(count));
            // Highlights the cell whose date text equals the selection.
            convertView.setSelected(date(cell).equals(selected));
            return convertView;
        }
    }
}
