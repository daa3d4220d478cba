/*
 * A CalendarActivity started through create, which sets the record and employee extras that
 * CalendarActivity reads for its title and for every count and list request.
 */
package com.elvania.crm.activity.calendar;

import android.content.Context;
import android.content.Intent;

/**
 * The schedule calendar of an employee, optionally for one record (itemId, itemName).
 */
public class CalendarReActivity extends CalendarActivity {

    public static void create(Context context, String itemId, String itemName, Long employeeId, String employeeName) {
        Intent intent = new Intent(context, CalendarReActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        // employeeId is a Long, read back by CalendarActivity with getSerializableExtra.
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeName", employeeName);
        context.startActivity(intent);
    }
}
