/*
 * Edits one schedule's title and its set of calendar types, then sends the change to the server.
 * update() starts the screen for a result and passes the schedule in the "schedule" extra.
 * findView reads that extra, fills the title box and attaches a tag-selecting adapter over
 * allTypes, which starts empty. It then loads the calendar types in the background. Save trims the
 * title, refuses an empty one, sends an "update" command with the id, title and selected type ids,
 * and finishes with RESULT_OK once that command succeeds.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits a schedule's title and picks its types among the calendar's.
 */
public class CalendarUpdateActivity extends CommonActivity {

    /**
     * Read from the "schedule" extra in findView. Its id keys the update, and its title and types
     * fill the form.
     */
    private Schedlue schedule;
    private EditText title;
    /**
     * Final, so the instance handed to the adapter in findView is the same list that the load
     * callback later adds to.
     */
    private final ArrayList<CalendarType> allTypes = new ArrayList<CalendarType>();
    private CalendarTypeAdapter adapter;

    /**
     * The caller gets requestCode back in onActivityResult. The result is RESULT_OK only after a
     * successful save; leaving with back keeps the platform default, RESULT_CANCELED.
     */
    public static void update(Activity activity, int requestCode, Schedlue schedule, String itemId, String itemName) {
        activity.startActivityForResult(new Intent(activity, CalendarUpdateActivity.class).putExtra("schedule", schedule), requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_update;
    }

    @Override
    protected void findView() {
        super.findView();
        // The extra must be present, since the next lines read the schedule's title at once.
        schedule = (Schedlue) getIntent().getSerializableExtra("schedule");
        getTopbarTitle().setText(R.string.calendar_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        title = (EditText) findViewById(R.id.calendar_update_title);
        title.setText(schedule.getTitle());
        adapter = new CalendarTypeAdapter(this, CalendarTypeAdapter.TYPE_TAG_SELECT, Common.Module.CALENDAR, allTypes,
                new ArrayList<CalendarType>());
        ((ListView) findViewById(R.id.calendar_update_types)).setAdapter(adapter);
        // Until this load succeeds the list has no rows and nothing is selected. selectTag runs
        // after addAll, so the loaded types are in the list when the schedule's own types are
        // marked.
        CalendarTypeActivity.load(new ToastRequestCallback<ArrayList<CalendarType>>(R.string.common_load_error) {
            @Override
            public void success(ArrayList<CalendarType> result) {
                allTypes.addAll(result);
                adapter.selectTag(schedule.getTypes());
                adapter.notifyDataSetChanged();
            }
        }, false);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Trimmed first, so a title of only spaces counts as empty and stops the save with a
        // toast.
        String text = title.getText().toString().trim();
        if (!StringUtils.hasLength(text)) {
            Utils.showToast(R.string.calendar_title_empty);
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("calendar.id", schedule.getId());
        data.put("title", text);
        // Ids follow the order of getSelectedTags; with nothing selected an empty list is sent.
        List<Long> typeIds = new ArrayList<Long>();
        for (CalendarType type : adapter.getSelectedTags()) {
            typeIds.add(type.getId());
        }
        data.put("typeIds", typeIds);
        CalendarActivity.command("update", data, Schedlue.class, new ToastRequestCallback<Schedlue>(R.string.common_load_error) {
            @Override
            public void success(Schedlue result) {
                // Only a successful save reaches this point, so the caller sees RESULT_OK just
                // then; a failed save stays on the screen with a toast.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
