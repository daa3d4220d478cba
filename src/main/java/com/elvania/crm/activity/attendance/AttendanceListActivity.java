/*
 * Lists sign-in records, each as one line of text, with optional filters on departments and dates.
 * load turns whichever filters are set into request parameters and fills the list when the reply
 * arrives. Each filter is picked in another screen started for a result. onActivityResult stores
 * what comes back and reloads, so the two filters combine. All filters start null, so the first
 * load has no filter.
 */
package com.elvania.crm.activity.attendance;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CheckboxActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.TwoRowActivity;
import com.elvania.crm.data.model.attendance.AttendanceRecord;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.guide.AttendanceListGuideView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-ins, newest first, reached from the sign-in screen: the user's own, or a manager's
 * chosen departments', within a chosen range of dates.
 */
public class AttendanceListActivity extends CommonActivity {

    /**
     * The request codes tell onActivityResult which picker is answering.
     */
    private static final int REQUEST_DEPARTMENTS = 1;
    private static final int REQUEST_DATES = 2;

    private ListView listView;
    private ArrayList<Long> departmentIds;
    private String start;
    private String end;

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_list;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.attendance_records);
        setTvLeft(R.string.back, 0);
        setTvRightLastText(R.string.attendance_filter_department);
        setTvRightNextText(R.string.attendance_filter_date);
        listView = (ListView) findViewById(R.id.attendance_list_lv);
        load();
        AttendanceListGuideView guide = new AttendanceListGuideView(this);
        guide.showView(this, guide.TYPE_ATTENDANCE_LIST);
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty selection sends no parameter; ids 3 and 8 are sent as "3,8".
        if (departmentIds != null && !departmentIds.isEmpty()) {
            params.put("departmentIds", TextUtils.join(",", departmentIds));
        }
        // TextUtils.isEmpty covers both null and "", so an unset date sends no parameter.
        if (!TextUtils.isEmpty(start)) {
            params.put("start", start);
        }
        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }
        // The anonymous TypeToken subclass keeps the generic List<AttendanceRecord> type so the
        // reply can be parsed into records, and errors use the sign-in screen's toasting Callback.
        HttpRequestProxy.getInstance().request(new TypeToken<List<AttendanceRecord>>() {
        }.getType(), R.string.action_attendance_records, params, new AttendanceCheckingInActivity.Callback<List<AttendanceRecord>>() {
            @Override
            public void success(List<AttendanceRecord> records) {
                List<String> rows = new ArrayList<String>();
                for (AttendanceRecord record : records) {
                    // Each row is the sign time, the address and the distance, joined by two
                    // spaces, for example "…  …  120m".
                    rows.add(record.getSignTime() + "  " + record.getAddress() + "  " + record.getDistance() + "m");
                }
                listView.setAdapter(new ArrayAdapter<String>(AttendanceListActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        }, false);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightLastClick() {
        // Passes the current selection, which is null until one has been made.
        startActivityForResult(new Intent(this, CheckboxActivity.class).putExtra("departmentIds", departmentIds),
                REQUEST_DEPARTMENTS);
    }

    @Override
    protected void onTvRightNextClick() {
        startActivityForResult(new Intent(this, TwoRowActivity.class).putExtra("start", start).putExtra("end", end),
                REQUEST_DATES);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current filters and does not reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any code other than the department one is read as the date picker's answer.
        if (requestCode == REQUEST_DEPARTMENTS) {
            departmentIds = (ArrayList<Long>) data.getSerializableExtra("departmentIds");
        } else {
            start = data.getStringExtra("start");
            end = data.getStringExtra("end");
        }
        // Reloads with both the new and the kept filter.
        load();
    }
}
