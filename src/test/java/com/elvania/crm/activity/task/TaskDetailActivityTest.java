/*
 * Robolectric tests of tasks, started from the main pager's work tab. They cover opening a task
 * from the list, editing its title in the detail screen with a permission check, creating tasks
 * through the "+" popup with date, time and executor pickers, scheduling a reminder alarm, and
 * filtering the task list with the choice kept. Results are checked against the screens, the
 * shadow alarm manager and the test server's tasks store. Each list is reached through a fragment
 * of the task screen, and screens return their results through receiveResult.
 */
package com.elvania.crm.activity.task;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.approval.ChooseCharacterActivity;
import com.elvania.crm.fragment.TaskFragment2;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailActivityTest extends AppTestSupport {

    /** The list of the fragment of the given class that the activity holds. */
    static ListView list(FragmentActivity activity, Class<? extends Fragment> type) {
        // Matches the exact class, so a subclass is not found. The first match wins, and
        // AssertionError is thrown when none is held.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.task_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no " + type);
    }

    static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.task_item_title)).getText().toString();
    }

    private TaskDetailActivity openFirstTask() throws Exception {
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_task).performClick();
        TaskListActivity tasks = next(pager, TaskListActivity.class);
        final ListView list = list(tasks, TaskFragment2.class);
        // Admin's list holds the single sample task before it is opened.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("拜访示例客户", row(list, 0));
        list.performItemClick(null, 0, 0);
        return next(tasks, TaskDetailActivity.class);
    }

    @Test
    public void taskOpensWithSubTasksAndSavesAnEdit() throws Exception {
        startServer();
        TaskDetailActivity detail = openFirstTask();
        final EditText title = detail.findViewById(R.id.task_detail_title);
        // The title arrives from the server after the screen opens, so the test waits for it
        // before reading it.
        waitFor(() -> "拜访示例客户".equals(title.getText().toString()));
        final ListView children = list(detail, TaskChildrenFragment.class);
        waitFor(() -> children.getAdapter().getCount() == 2);
        assertEquals("整理报价单", row(children, 0));
        // Inside the detail screen the sub-task list's own top bar is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.task_children).findViewById(R.id.common_top_bar).getVisibility());

        // The save button stays hidden until tvRightLast switches the screen into edit mode and
        // labels the button 保存.
        assertEquals(View.GONE, detail.tvRightNext.getVisibility());
        detail.tvRightLast.performClick();
        assertEquals("保存", detail.tvRightNext.getText().toString());
        title.setText("拜访示例客户（改期）");
        detail.tvRightNext.performClick();
        waitToast("保存成功");
        assertEquals("拜访示例客户（改期）", server.getStore().find("tasks", "id", "1").get("title").getAsString());
        // A successful save writes the new title to the store and hides the save button again.
        assertEquals(View.GONE, detail.tvRightNext.getVisibility());
    }

    @Test
    public void othersTasksAreRefused() throws Exception {
        startServer();
        mainPager("admin", "admin123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("id", 2L).putExtra("module", "CUSTOMER");
        // task 2 is zhang's own: admin sees it under his task but may not change it
        TaskDetailActivity other = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        final EditText title = other.findViewById(R.id.task_detail_title);
        waitFor(() -> "整理报价单".equals(title.getText().toString()));
        other.tvRightLast.performClick();
        title.setText("x");
        other.tvRightNext.performClick();
        waitToast("没有编辑权限");
        // The refused edit leaves the stored title unchanged.
        assertEquals("整理报价单", server.getStore().find("tasks", "id", "2").get("title").getAsString());
    }

    /** The work tab's "+" → 新建任务. */
    private static TaskCreateActivity newTask(MainPagerIndicatorActivity pager) {
        pager.findViewById(R.id.tv_right_next).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.common_pop_list);
        // populateItems builds the popup list's item views so that the item click at position 1
        // can reach the new-task entry.
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(1);
        return next(pager, TaskCreateActivity.class);
    }

    private static void positive(android.app.Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button's listener posted. Without it, the time
        // picker that follows the reminder date would not yet be the latest dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void newTasksAreSavedListedAndReminded() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        final TaskCreateActivity first = newTask(pager);
        first.getTvRightNext().performClick();
        // Saving with an empty title is refused with a toast, and the screen stays open.
        waitToast("请输入任务标题");
        ((EditText) first.findViewById(R.id.task_create_title)).setText("准备方案");
        ((EditText) first.findViewById(R.id.task_create_content)).setText("下周三前");
        first.findViewById(R.id.task_create_end_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2030, 0, 16) is 16 January 2030 and is stored as
        // "2030-01-16".
        date.updateDate(2030, 0, 16);
        positive(date);
        // The reminder asks for a date first, then opens a time picker once the date is confirmed,
        // here 15 January 2030 at 09:30.
        first.findViewById(R.id.task_create_remind_time).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, 15);
        positive(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        positive(time);
        first.getTvRightNext().performClick();
        waitFor(first::isFinishing);
        JsonObject saved = server.getStore().find("tasks", "title", "准备方案");
        assertEquals("2030-01-16", saved.get("endDate").getAsString());
        // The expected trigger time is parsed in the default time zone. The locale only affects
        // formatting, and the alarm must match to the millisecond.
        final long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2030-01-15 09:30:00").getTime();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == at));

        // the second is zhang's, picked as its executor
        TaskCreateActivity second = newTask(pager);
        ((EditText) second.findViewById(R.id.task_create_title)).setText("回访客户");
        second.findViewById(R.id.task_create_executor).performClick();
        ChooseCharacterActivity choose = next(second, ChooseCharacterActivity.class);
        final ListView users = ((PullToRefreshListView) choose.findViewById(R.id.choose_character_list)).getRefreshableView();
        // The chooser lists one user. Tapping that user finishes the chooser, and its result is
        // relayed to the create screen, which shows the executor label.
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(second).getNextStartedActivityForResult();
        shadowOf(second).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("执行人：张三", ((TextView) second.findViewById(R.id.task_create_executor)).getText().toString());
        second.getTvRightNext().performClick();
        waitFor(second::isFinishing);

        pager.findViewById(R.id.work_task).performClick();
        final ListView list = list(next(pager, TaskListActivity.class), TaskFragment2.class);
        // The reopened list shows the sample task and the two new ones, newest last.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("准备方案", row(list, 1));
        assertEquals("回访客户", row(list, 2));
        View zhangs = list.getAdapter().getView(2, null, list);
        // The task given to the chosen executor is listed with that user as owner.
        assertEquals("张三", ((TextView) zhangs.findViewById(R.id.task_item_owner)).getText().toString());
    }

    @Test
    public void taskListFiltersByProgressAndPriorityAndKeepsTheChoice() throws Exception {
        JsonObject data = sampleData();
        // Task 7 is finished with high priority, and task 8 is in progress with low priority. Both
        // belong to admin, so admin's list shows 3 tasks.
        data.getAsJsonArray("tasks").add(new JsonParser().parse("{\"id\": 7, \"title\": \"写周报\", \"parentId\": 0, \"ownerId\": 1, \"createdBy\": 1, \"priority\": \"高\", \"statusVal\": \"已完成\"}"));
        data.getAsJsonArray("tasks").add(new JsonParser().parse("{\"id\": 8, \"title\": \"约见张总\", \"parentId\": 0, \"ownerId\": 1, \"createdBy\": 1, \"priority\": \"低\", \"statusVal\": \"进行中\"}"));
        startServer(data.toString());
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_task).performClick();
        TaskListActivity tasks = next(pager, TaskListActivity.class);
        final ListView list = list(tasks, TaskFragment2.class);
        waitFor(() -> list.getAdapter().getCount() == 3);
        tasks.findViewById(R.id.tv_right_next).performClick();
        ViewGroup groups = (ViewGroup) tasks.findViewById(R.id.filter_popupu_filter).findViewById(R.id.filter_content);
        ((GridView) groups.getChildAt(0).findViewById(R.id.filter_item_gridview)).performItemClick(null, 1, 1); // 进行中
        ((GridView) groups.getChildAt(1).findViewById(R.id.filter_item_gridview)).performItemClick(null, 0, 0); // 高
        tasks.findViewById(R.id.filter_sure).performClick();
        // Only the sample task passes both choices: task 7 fails on progress and task 8 fails on
        // priority.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("拜访示例客户", row(list, 0));

        // the choice is kept: the list opens filtered, the two picks shown as chips
        pager.findViewById(R.id.work_task).performClick();
        TaskListActivity again = next(pager, TaskListActivity.class);
        final ListView filtered = list(again, TaskFragment2.class);
        waitFor(() -> filtered.getAdapter().getCount() == 1);
        groups = (ViewGroup) again.findViewById(R.id.filter_popupu_filter).findViewById(R.id.filter_content);
        // Each of the two filter groups shows one chip for its kept choice.
        for (int i = 0; i < 2; i++) {
            assertEquals(1, ((RecyclerView) groups.getChildAt(i).findViewById(R.id.filter_item_recyclerView)).getAdapter().getItemCount());
        }
    }
}
