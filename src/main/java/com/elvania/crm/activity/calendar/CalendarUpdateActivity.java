package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits a schedule's title.
 */
public class CalendarUpdateActivity extends CommonActivity {

    private Schedlue schedule;
    private EditText title;

    public static void update(Activity activity, int requestCode, Schedlue schedule, String itemId, String itemName) {
        Intent intent = new Intent(activity, CalendarUpdateActivity.class);
        intent.putExtra("schedule", schedule);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_update;
    }

    @Override
    protected void findView() {
        super.findView();
        schedule = (Schedlue) getIntent().getSerializableExtra("schedule");
        getTopbarTitle().setText(R.string.calendar_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        title = (EditText) findViewById(R.id.calendar_update_title);
        title.setText(schedule.getTitle());
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        String text = title.getText().toString().trim();
        if (!StringUtils.hasLength(text)) {
            Utils.showToast(R.string.calendar_title_empty);
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("calendar.id", schedule.getId());
        data.put("title", text);
        CalendarActivity.command("update", data, Schedlue.class, new CalendarActivity.Callback<Schedlue>() {
            @Override
            public void success(Schedlue result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
