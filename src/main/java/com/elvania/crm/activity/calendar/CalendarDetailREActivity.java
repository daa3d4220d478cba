/*
 * A screen whose create method packs type, id, schedule data, name, date and database id into
 * extras and starts it without asking for a result.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * A calendar entry (its screen is filled by its own area).
 */
public class CalendarDetailREActivity extends FragmentActivity {

    public static void create(Activity activity, int type, String id, Schedlues schedlues, String name, String date, Long dbId) {
        Intent intent = new Intent(activity, CalendarDetailREActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("data", schedlues);
        intent.putExtra("name", name);
        intent.putExtra("date", date);
        intent.putExtra("dbId", dbId);
        activity.startActivity(intent);
    }
}
