/*
 * Shows one schedule passed in as an Intent extra and toggles whether it was carried out. create
 * starts it for a result. show fills the views and sets the top bar button to offer the opposite
 * of the current state. The button sends the "executed" command through CalendarActivity.command;
 * on success it shows the returned schedule and sets RESULT_OK so the caller can tell that
 * something changed.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.isales.saas.crm.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One schedule: its title, when, its types, and whether it was carried out, which the top bar's
 * button turns over.
 */
public class CalendarDetailActivity extends CommonActivity {

    private Schedlue schedule;
    private CalendarTypeAdapter types;

    public static void create(Activity activity, int requestCode, Schedlue schedule, String itemId, String itemName) {
        activity.startActivityForResult(new Intent(activity, CalendarDetailActivity.class).putExtra("schedule", schedule), requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_detail;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.calendar_title);
        setTvLeft(R.string.back, 0);
        // Preview-mode adapter created with no lists; show fills its tags later.
        types = new CalendarTypeAdapter(this, CalendarTypeAdapter.TYPE_TAG_PREVIEW, Common.Module.CALENDAR, null, null);
        ((ListView) findViewById(R.id.calendar_detail_types)).setAdapter(types);
        show((Schedlue) getIntent().getSerializableExtra("schedule"));
    }

    private void show(Schedlue schedule) {
        // Stores each schedule shown, so the next toggle starts from the latest state the server
        // returned.
        this.schedule = schedule;
        ((TextView) findViewById(R.id.calendar_detail_title)).setText(schedule.getTitle());
        ((TextView) findViewById(R.id.calendar_detail_time)).setText(
                DateUtils.getDateString(new Date(schedule.getStartTime()), "yyyy-MM-dd HH:mm") + " - "
                        + DateUtils.getDateString(new Date(schedule.getEndTime()), "HH:mm"));
        ((TextView) findViewById(R.id.calendar_detail_status)).setText(
                schedule.isExecuted() ? R.string.calendar_executed : R.string.calendar_not_executed);
        types.setAllTags(schedule.getTypes());
        types.notifyDataSetChanged();
        getTvRightNext().setVisibility(android.view.View.VISIBLE);
        // The button label names the state the next click will set.
        getTvRightNext().setText(schedule.isExecuted() ? R.string.calendar_not_executed : R.string.calendar_executed);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /** Marks the schedule done, or not done again. */
    @Override
    protected void onTvRightNextClick() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("calendar.id", schedule.getId());
        // Sends the negation of the current flag.
        data.put("executed", !schedule.isExecuted());
        CalendarActivity.command("executed", data, Schedlue.class, new ToastRequestCallback<Schedlue>(R.string.common_load_error) {
            @Override
            public void success(Schedlue result) {
                show(result);
                // Tells the screen that opened this one that the schedule changed.
                setResult(RESULT_OK);
            }
        });
    }
}
