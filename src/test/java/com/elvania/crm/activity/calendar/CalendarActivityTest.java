/*
 * Robolectric tests of the calendar screens, run against a local test server loaded with sample
 * data: each logs in as admin and opens the schedule screen from the work tab. A test builds each
 * following screen itself from the intent the previous screen started, clicks through it, then
 * checks the views and the rows in the server's store. The schedule helpers anchor every schedule
 * to today's date, so the month grid's today cell and the day list agree whatever day the tests
 * run. The grid count, the day list and the store are checked together after each change, so a
 * stale reload shows up as a mismatch.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.tag.TagCreateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.elvania.crm.ListRows.content;
import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarActivityTest extends AppTestSupport {

    /** The sample data with two of admin's schedules today at 09:00 and 14:30, and one of zhang's. */
    private void startServerWithToday() throws Exception {
        // Gson's add replaces any schedules array already present in the sample data, so the store
        // starts with exactly these three rows, which is why a delete later leaves 3 - 1.
        JsonObject data = sampleData();
        JsonArray schedules = new JsonArray();
        // The ids 11, 12 and 13 are the keys that stored() looks up after edits and deletes, and
        // owner 1 is the account whose day list the tests read.
        schedules.add(schedule(11, 1, "晨会", 9, 0));
        schedules.add(schedule(12, 1, "客户回访", 14, 30));
        schedules.add(schedule(13, 2, "张三的日程", 10, 0));
        data.add("schedules", schedules);
        startServer(data.toString());
    }

    private static JsonObject schedule(long id, long owner, String title, int hour, int minute) {
        // Only hour and minute are overwritten, so the date stays today and seconds and
        // milliseconds keep the current time's values; the end is 3600000 ms, one hour, after the
        // start.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("ownerId", owner);
        s.addProperty("title", title);
        s.addProperty("startTime", c.getTimeInMillis());
        s.addProperty("endTime", c.getTimeInMillis() + 3600000);
        s.addProperty("executed", false);
        return s;
    }

    private CalendarActivity open() throws Exception {
        android.app.Activity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_schedule).performClick();
        // The pager only records the started activity, so the calendar screen comes back from
        // next() rather than from the click itself.
        return next(pager, CalendarReActivity.class);
    }

    /** The grid cell of today, as the grid draws it. */
    private static TextView todayCount(GridView grid) {
        // The grid is read as 42 positions, six rows of seven, and a cell counts as today only
        // when its day number matches and its text view is enabled, so a neighbouring month's cell
        // with the same number is passed over.
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 42; i++) {
            // Each cell is built afresh from the adapter, so the text reflects the adapter's
            // current counts rather than any view already on screen.
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            String day = ((TextView) cell.findViewById(R.id.calendar_day_text)).getText().toString();
            if (day.equals(String.valueOf(today.get(Calendar.DAY_OF_MONTH))) && cell.findViewById(R.id.calendar_day_text).isEnabled()) {
                return (TextView) cell.findViewById(R.id.calendar_day_count);
            }
        }
        throw new AssertionError("no today");
    }

    /**
     * The id is matched as a string; the lookup is null once the row has been deleted, which the
     * delete test relies on.
     */
    private JsonObject stored(long id) {
        return server.getStore().find("schedules", "id", String.valueOf(id));
    }

    @Test
    public void monthCountsDayListAndExecuted() throws Exception {
        startServerWithToday();
        CalendarActivity calendar = open();
        // The top bar shows the logged-in user's display name, not a fixed title.
        assertEquals("管理员", calendar.getTopbarTitle().getText().toString());
        final ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
        // Only the two schedules of owner 1 reach the list; the third belongs to another owner.
        waitRows(list, 2);
        assertEquals("09:00", text(row(list, 0), R.id.tv_time));
        assertEquals("客户回访", text(row(list, 1), R.id.tv_content));
        final GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        // The today cell's count is loaded separately from the list, so it is waited for; it reads
        // 2 because only the two schedules of owner 1 are counted.
        waitFor(() -> "2".equals(todayCount(grid).getText().toString()));
        // a schedule's detail marks it done
        content(row(list, 0)).performClick();
        // Robolectric records started activities instead of launching them, so the detail screen
        // is built from the recorded intent.
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, intent).setup().get();
        final TextView status = (TextView) detail.findViewById(R.id.calendar_detail_status);
        assertEquals("未完成", status.getText().toString());
        // The top-right button marks the schedule done; the status text changes only after the
        // server answers, hence the wait.
        detail.getTvRightNext().performClick();
        waitFor(() -> "已完成".equals(status.getText().toString()));
        // Only schedule 11 is marked executed, and schedule 12 keeps false.
        assertTrue(stored(11).get("executed").getAsBoolean());
        assertFalse(stored(12).get("executed").getAsBoolean());
    }

    @Test
    public void editAndDeleteSchedule() throws Exception {
        startServerWithToday();
        CalendarActivity calendar = open();
        ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
        waitRows(list, 2);
        // The first action on a row opens the editor for that row's schedule.
        row(list, 1).findViewById(R.id.action_0).performClick();
        final CalendarUpdateActivity update = Robolectric.buildActivity(CalendarUpdateActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        EditText title = (EditText) update.findViewById(R.id.calendar_update_title);
        assertEquals("客户回访", title.getText().toString());
        // A title of one space is rejected as empty, so blanks are trimmed before the check and
        // nothing is saved.
        title.setText(" ");
        update.getTvRightNext().performClick();
        waitToast("请输入日程标题");
        title.setText("客户回访（改）");
        update.getTvRightNext().performClick();
        // The editor finishes only after a successful save, so once it is finishing the store
        // already holds the new title.
        waitFor(update::isFinishing);
        assertEquals("客户回访（改）", stored(12).get("title").getAsString());
        // delete asks with the title, then the day and the month's count lose it
        row(list, 0).findViewById(R.id.action_1).performClick();
        // The second action asks before deleting, and nothing changes until the dialog's OK is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        waitRows(list, 1);
        assertNull(stored(11));
        assertEquals(3 - 1, server.getStore().table("schedules").size());
        final GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        // The month grid reloads too: today's count drops from 2 to 1.
        waitFor(() -> "1".equals(todayCount(grid).getText().toString()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarTypesEditAndDelete() throws Exception {
        // The default sample data, with no schedules added, is enough because only schedule types
        // are exercised.
        startServer();
        CalendarActivity calendar = open();
        calendar.getTvRightNext().performClick();
        CalendarTypeActivity types = next(calendar, CalendarTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.calendar_type_list);
        waitRows(list, 2);
        android.view.View first = row(list, 0);
        assertEquals("拜访", text(first, R.id.tv_name));
        GradientDrawable swatch = (GradientDrawable) first.findViewById(R.id.iv_color).getBackground();
        // The colour swatch is a GradientDrawable whose fill is checked as an exact ARGB value.
        assertEquals(0xFF2A99E3, swatch.getColor().getDefaultColor());
        // a tap edits the type on the tag screen, whose result renames the row
        content(first).performClick();
        // The edit is started for a result, so the intent is taken from the started-for-result
        // record.
        Intent edit = shadowOf(types).getNextStartedActivityForResult().intent;
        TagCreateActivity create = Robolectric.buildActivity(TagCreateActivity.class, edit).setup().get();
        EditText name = (EditText) create.findViewById(R.id.tag_create_name);
        assertEquals("拜访", name.getText().toString());
        name.setText("客户拜访");
        create.getTvRightNext().performClick();
        waitFor(create::isFinishing);
        // Robolectric does not pass results back by itself, so the tag screen's result code and
        // intent are handed to the types screen by hand.
        shadowOf(types).receiveResult(edit, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("客户拜访", text(row(list, 0), R.id.tv_name));
        // delete asks, then the type goes from the server and the list
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        waitRows(list, 1);
        // The deleted second row is the tag whose tagid is 12.
        assertNull(server.getStore().find("tags", "tagid", "12"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduleTypesArePickedSavedAndShown() throws Exception {
        startServerWithToday();
        CalendarActivity calendar = open();
        ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
        waitRows(list, 2);
        row(list, 0).findViewById(R.id.action_0).performClick();
        final CalendarUpdateActivity update = Robolectric.buildActivity(CalendarUpdateActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        ListView types = (ListView) update.findViewById(R.id.calendar_update_types);
        waitRows(types, 2);
        // Tapping the second type row selects it; the save then stores its id as a one-element
        // array.
        content(row(types, 1)).performClick();
        update.getTvRightNext().performClick();
        waitFor(update::isFinishing);
        assertEquals("[12]", stored(11).get("typeIds").toString());

        // the day reloads with the type: the detail shows it, the editor has it checked
        calendar.findViewById(R.id.calendar_next).performClick();
        waitRows(list, 0);
        calendar.findViewById(R.id.calendar_prev).performClick();
        waitRows(list, 2);
        content(row(list, 0)).performClick();
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        ListView shown = (ListView) detail.findViewById(R.id.calendar_detail_types);
        waitRows(shown, 1);
        assertEquals("会议", text(row(shown, 0), R.id.tv_name));
        row(list, 0).findViewById(R.id.action_0).performClick();
        CalendarUpdateActivity again = Robolectric.buildActivity(CalendarUpdateActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        types = (ListView) again.findViewById(R.id.calendar_update_types);
        waitRows(types, 2);
        // The checked state is read from the resource each selector image was created from: the
        // saved type's row is checked and the other is not.
        assertEquals(R.mipmap.checked, shadowOf(((ImageView) row(types, 1).findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.unchecked, shadowOf(((ImageView) row(types, 0).findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId());
    }
}
