package com.elvania.crm.activity.attendance;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.attendance.AttendanceRecord;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.guide.AttendanceListGuideView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's sign-ins, newest first, reached from the sign-in screen.
 */
public class AttendanceListActivity extends CommonActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_list;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.attendance_records);
        setTvLeft(R.string.back, 0);
        final ListView listView = (ListView) findViewById(R.id.attendance_list_lv);
        HttpRequestProxy.getInstance().request(new TypeToken<List<AttendanceRecord>>() {
        }.getType(), R.string.action_attendance_records, null, new AttendanceCheckingInActivity.Callback<List<AttendanceRecord>>() {
            @Override
            public void success(List<AttendanceRecord> records) {
                List<String> rows = new ArrayList<String>();
                for (AttendanceRecord record : records) {
                    rows.add(record.getSignTime() + "  " + record.getAddress() + "  " + record.getDistance() + "m");
                }
                listView.setAdapter(new ArrayAdapter<String>(AttendanceListActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        }, false);
        AttendanceListGuideView guide = new AttendanceListGuideView(this);
        guide.showView(this, guide.TYPE_ATTENDANCE_LIST);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
