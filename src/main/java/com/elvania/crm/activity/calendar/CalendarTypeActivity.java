/*
 * Lists the calendar's schedule types and adds new ones. findView builds the adapter around
 * allTags and loads the calendar module's tags into it. The add button opens TagCreateActivity.
 * onActivityResult merges the returned tag into allTags by tag id and redraws. load is static, so
 * it can be called without an instance of this screen.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.widget.ListView;

import com.elvania.crm.activity.BaseActivity;
import com.elvania.crm.activity.tag.TagCreateActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * The calendar's schedule types, each swiped to edit or delete; the top bar adds one.
 */
public class CalendarTypeActivity extends BaseActivity {

    /**
     * Final and given to the adapter, so it is changed in place and the adapter is notified.
     */
    private final ArrayList<CalendarType> allTags = new ArrayList<CalendarType>();
    private CalendarTypeAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_type;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.calendar_type_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextDraw(R.mipmap.common_add);
        // Set mode, with allTags as the full list and an empty second list.
        adapter = new CalendarTypeAdapter(this, CalendarTypeAdapter.TYPE_TAG_SET, Common.Module.CALENDAR, allTags,
                new ArrayList<CalendarType>());
        ((ListView) findViewById(R.id.calendar_type_list)).setAdapter(adapter);
        load(new ToastRequestCallback<ArrayList<CalendarType>>(R.string.common_load_error) {
            @Override
            public void success(ArrayList<CalendarType> result) {
                allTags.clear();
                // Each load replaces the list as a whole.
                allTags.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    /** The calendar's types, from the tag list of the calendar module. */
    static void load(ToastRequestCallback<ArrayList<CalendarType>> callback, boolean showDialog) {
        Map<String, String> params = new HashMap<String, String>();
        // Asks the tag list for the calendar module only.
        params.put("module", Common.Module.CALENDAR.getName());
        HttpRequestProxy.getInstance().request(new TypeToken<Result<ArrayList<CalendarType>>>() {
        }.getType(), R.string.action_tag_list, params, callback, showDialog);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(this, TagCreateActivity.class);
        // Passes request code 0 and the calendar module to the tag screen.
        intent.putExtra("requestCode", 0);
        intent.putExtra("module", Common.Module.CALENDAR);
        startActivityForResult(intent, 0);
    }

    /** A created type goes first; an edited one takes its new name and colour. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing result leaves the list as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Tag tag = (Tag) data.getSerializableExtra("tag");
        CalendarType type = null;
        // Finds the existing entry with the same tag id; if several match, the last one found is
        // used.
        for (CalendarType t : allTags) {
            if (t.getTagid().equals(tag.getTagid())) {
                type = t;
            }
        }
        // An unknown id is a newly created type and goes to the front of the list.
        if (type == null) {
            type = new CalendarType();
            allTags.add(0, type);
        }
        // Copies the id, name and colour as returned, so an edited type changes in place.
        type.setTagid(tag.getTagid());
        type.setTagname(tag.getTagname());
        type.setTagcolor(tag.getTagcolor());
        adapter.notifyDataSetChanged();
    }
}
