/*
 * Checks the attendance record list's two filters, a department picker and a date range picker,
 * each opened for a result and answered by hand. The manager test splices four records, for users
 * 1 to 4 on consecutive days, into the sample data, then narrows them by department, widens them
 * back with a reset and cuts them by date. The member test shows that a reset pick by a user
 * without the right is refused by the server with a toast.
 */
package com.elvania.crm.activity.attendance;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.CheckboxActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.TwoRowActivity;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceListActivityTest extends AppTestSupport {

    /**
     * Builds one JSON record with a trailing comma so several can be concatenated into an array
     * body.
     */
    private static String record(int userId, String time) {
        return "{\"userId\": " + userId + ", \"signTime\": \"" + time + "\", \"address\": \"u" + userId + "\", \"distance\": 10, \"normal\": true},";
    }

    /**
     * Asserts that the activity started for a result is of the wanted class, then builds it from
     * that same intent.
     */
    private static <T extends Activity> T picker(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void answer(Activity list, Activity picker) {
        assertTrue(picker.isFinishing());
        // The picker must have finished; its result code and intent are handed to the list as the
        // system would deliver them.
        shadowOf(list).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int rows(final ListView list, int expected) throws Exception {
        // Waits for the adapter to exist and hold exactly the expected count, then returns that
        // count for the assertion.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        return list.getAdapter().getCount();
    }

    @Test
    public void managerPicksDepartmentsAndDates() throws Exception {
        // The records array is spliced in before attentions; replaceAll applies only to the last
        // record, removing its trailing comma and leaving a valid array of four.
        startServer(sampleText()
                .replace("  \"attentions\": [", "  \"attendanceRecords\": [" + record(1, "2026-12-01 09:00:00")
                        + record(2, "2026-12-02 09:00:00") + record(3, "2026-12-03 09:00:00") + record(4, "2026-12-04 09:00:00")
                        .replaceAll(",$", "") + "],\n  \"attentions\": ["));
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        Activity list = Robolectric.buildActivity(AttendanceListActivity.class).setup().get();
        ListView records = (ListView) list.findViewById(R.id.attendance_list_lv);
        // Before any filter only one of the four records shows.
        assertEquals(1, rows(records, 1));

        list.findViewById(R.id.tv_right_last).performClick();
        CheckboxActivity departments = picker(list, CheckboxActivity.class);
        RecyclerView boxes = (RecyclerView) departments.findViewById(R.id.common_checkbox_list);
        waitFor(() -> boxes.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only once laid out, so it is measured and laid out
        // before getChildAt.
        boxes.measure(0, 0);
        boxes.layout(0, 0, 480, 800);
        assertEquals("技术部", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        boxes.getChildAt(1).performClick();
        departments.findViewById(R.id.count_filter_sure).performClick();
        // Checking the second box returns department id 2 alone, which leaves two records.
        assertEquals(Arrays.asList(2L), shadowOf(departments).getResultIntent().getSerializableExtra("departmentIds"));
        answer(list, departments);
        assertEquals(2, rows(records, 2));

        list.findViewById(R.id.tv_right_last).performClick();
        departments = picker(list, CheckboxActivity.class);
        CheckboxActivity all = departments;
        waitFor(() -> ((RecyclerView) all.findViewById(R.id.common_checkbox_list)).getAdapter().getItemCount() == 2);
        // Reset clears the choice, and confirming with nothing picked brings back all four
        // records.
        departments.findViewById(R.id.count_filter_reset).performClick();
        departments.findViewById(R.id.count_filter_sure).performClick();
        answer(list, departments);
        assertEquals(4, rows(records, 4));

        list.findViewById(R.id.tv_right_next).performClick();
        TwoRowActivity dates = picker(list, TwoRowActivity.class);
        ((EditText) dates.findViewById(R.id.filter_two_row_start_et)).setText("2026-12-03");
        ((EditText) dates.findViewById(R.id.filter_two_row_end_et)).setText("2026-12-02");
        // The start date is after the end date, so the picker stays open and shows the range
        // error.
        dates.findViewById(R.id.filter_two_row_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dates.isFinishing());
        assertEquals(list.getString(R.string.picker_range_error), ShadowToast.getTextOfLatestToast());
        ((EditText) dates.findViewById(R.id.filter_two_row_end_et)).setText("");
        // With the end left empty the range runs from 2026-12-03 onward, keeping the records of
        // the 3rd and 4th, newest first.
        dates.findViewById(R.id.filter_two_row_sure).performClick();
        answer(list, dates);
        assertEquals(2, rows(records, 2));
        assertTrue(records.getAdapter().getItem(0).toString().startsWith("2026-12-04"));
    }

    @Test
    public void memberMayNotSeeDepartments() throws Exception {
        startServer();
        mainPager("zhang", "zhang123");
        Activity list = Robolectric.buildActivity(AttendanceListActivity.class).setup().get();
        list.findViewById(R.id.tv_right_last).performClick();
        CheckboxActivity departments = picker(list, CheckboxActivity.class);
        waitFor(() -> ((RecyclerView) departments.findViewById(R.id.common_checkbox_list)).getAdapter().getItemCount() == 2);
        departments.findViewById(R.id.count_filter_reset).performClick();
        departments.findViewById(R.id.count_filter_sure).performClick();
        // The toast is reset just before the result so the one awaited comes from the list's
        // reload.
        ShadowToast.reset();
        answer(list, departments);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
    }
}
