package com.elvania.crm.activity.task;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.fragment.TaskFragment2;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class TaskDetailActivityTest extends AppTestSupport {

    /** The list of the fragment of the given class that the activity holds. */
    static ListView list(FragmentActivity activity, Class<? extends Fragment> type) {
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
        waitFor(() -> "拜访示例客户".equals(title.getText().toString()));
        final ListView children = list(detail, TaskChildrenFragment.class);
        waitFor(() -> children.getAdapter().getCount() == 2);
        assertEquals("整理报价单", row(children, 0));
        assertEquals(View.GONE, detail.findViewById(R.id.task_children).findViewById(R.id.common_top_bar).getVisibility());

        assertEquals(View.GONE, detail.tvRightNext.getVisibility());
        detail.tvRightLast.performClick();
        assertEquals("保存", detail.tvRightNext.getText().toString());
        title.setText("拜访示例客户（改期）");
        detail.tvRightNext.performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("拜访示例客户（改期）", server.getStore().find("tasks", "id", "1").get("title").getAsString());
        assertEquals(View.GONE, detail.tvRightNext.getVisibility());
    }

    @Test
    public void highSeaTaskGetsNoSaveAndOthersTasksAreRefused() throws Exception {
        startServer();
        mainPager("admin", "admin123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("id", 2L).putExtra("module", Common.Module.CUSTOMER_HIGHSEA.getName());
        TaskDetailActivity highSea = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        highSea.tvRightLast.performClick();
        assertEquals(true, highSea.edit);
        assertEquals(View.GONE, highSea.tvRightNext.getVisibility());

        // task 2 is zhang's own: admin sees it under his task but may not change it
        TaskDetailActivity other = Robolectric.buildActivity(TaskDetailActivity.class, intent.putExtra("module", "CUSTOMER")).setup().get();
        final EditText title = other.findViewById(R.id.task_detail_title);
        waitFor(() -> "整理报价单".equals(title.getText().toString()));
        other.tvRightLast.performClick();
        title.setText("x");
        other.tvRightNext.performClick();
        waitFor(() -> "没有编辑权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("整理报价单", server.getStore().find("tasks", "id", "2").get("title").getAsString());
    }
}
