/*
 * Robolectric tests of the first-use guide overlays. Each test starts the local server, calls
 * mainPager with an admin account, and opens a screen by a click or with
 * Robolectric.buildActivity. It then checks four things: the guide view sits among the window's
 * decor children, showing it sets a flag in the GuideShare preferences, its buttons step through
 * pages or remove it, and, in some tests, a second visit shows no guide. The static helpers guide
 * and seen do the probing; startServer, mainPager, next and waitFor come from AppTestSupport.
 */
package com.elvania.crm.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.SettingActivity;
import com.elvania.crm.activity.attendance.AttendanceCheckingInActivity;
import com.elvania.crm.activity.attendance.AttendanceListActivity;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GuideViewsTest extends AppTestSupport {

    /** The guide of that class over the activity's window, or null. */
    static <T extends View> T guide(Activity activity, Class<T> type) {
        // Only direct children of the decor view are scanned, and the first match is returned. A
        // guide placed deeper in the hierarchy would read as absent.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    static boolean seen(String key) {
        // A key that was never written reads false. So true here means the screen recorded its
        // guide as shown.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GuideShare", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * Walks the attendance guide from its set page to its rule page and closes it there. It then
     * checks that no guide appears on a second visit, and that the list screen shows its own
     * guide.
     */
    @Test
    public void attendanceGuidePagesThroughOnceAndItsRulePageCanBeSkipped() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_checking_in).performClick();
        AttendanceCheckingInActivity attendance = next(pager, AttendanceCheckingInActivity.class);
        AttendanceGuideView guide = guide(attendance, AttendanceGuideView.class);
        assertTrue(seen("attendance_guide"));
        guide.findViewById(R.id.guide_attendance_set_next).performClick();
        // findViewById also finds hidden views, so a null here shows that the first page's views
        // were removed, not merely hidden.
        assertNull(guide.findViewById(R.id.guide_attendance_set_next));
        assertNotNull(guide.findViewById(R.id.guide_attendance_rule_next));
        // Clicking this button while the rule page is showing removes the whole guide from the
        // decor.
        guide.findViewById(R.id.guide_attendance_set_setup).performClick();
        assertNull(guide(attendance, AttendanceGuideView.class));

        // A fresh AttendanceCheckingInActivity, opened by the same click, gets no guide. This is
        // the once-only behaviour the test checks.
        pager.findViewById(R.id.work_checking_in).performClick();
        AttendanceCheckingInActivity again = next(pager, AttendanceCheckingInActivity.class);
        assertNull(guide(again, AttendanceGuideView.class));

        again.findViewById(R.id.tv_right_next).performClick();
        AttendanceListActivity list = next(again, AttendanceListActivity.class);
        AttendanceListGuideView listGuide = guide(list, AttendanceListGuideView.class);
        assertNotNull(listGuide.findViewById(R.id.guide_attendance_address_know_btn));
        assertTrue(seen("attendance_list_guide"));
        // The list guide writes only its own key. guide_workreport_list, which the report screen's
        // use of the same view class sets, stays false.
        assertTrue(!seen("guide_workreport_list"));
        listGuide.findViewById(R.id.guide_attendance_address_know_btn).performClick();
        assertNull(guide(list, AttendanceListGuideView.class));
    }

    /**
     * Steps through the three attendance guide pages in order; the experience button on the sign
     * page closes the guide.
     */
    @Test
    public void attendanceGuideGoesToTheSignPage() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_checking_in).performClick();
        AttendanceCheckingInActivity attendance = next(pager, AttendanceCheckingInActivity.class);
        AttendanceGuideView guide = guide(attendance, AttendanceGuideView.class);
        guide.findViewById(R.id.guide_attendance_set_next).performClick();
        guide.findViewById(R.id.guide_attendance_rule_next).performClick();
        guide.findViewById(R.id.guide_attendance_sign_experience_btn).performClick();
        assertNull(guide(attendance, AttendanceGuideView.class));
    }

    @Test
    public void reportListAndReportDetailGuides() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_report_tips_pre_layout).performClick();
        Activity tips = next(pager, WorkReportTipsActivity.class);
        // Runs the main-thread work queued during startup before the guide is looked up.
        ShadowLooper.idleMainLooper();
        // The report list reuses AttendanceListGuideView and its know button, but records the view
        // under guide_workreport_list.
        AttendanceListGuideView listGuide = guide(tips, AttendanceListGuideView.class);
        assertTrue(seen("guide_workreport_list"));
        listGuide.findViewById(R.id.guide_attendance_address_know_btn).performClick();
        assertNull(guide(tips, AttendanceListGuideView.class));

        // The detail screen is built directly, with id 1 passed as a long extra. Its guide is not
        // checked at once: waitFor polls until the decor holds it.
        Activity detail = Robolectric.buildActivity(WorkReportDetailActivity.class,
                new android.content.Intent().putExtra("id", 1L)).setup().get();
        waitFor(() -> guide(detail, WorkReportDetailGuideView.class) != null);
        assertTrue(seen("guide_workreport_detail"));
        guide(detail, WorkReportDetailGuideView.class).findViewById(R.id.guide_workreport_detail_know_btn).performClick();
        assertNull(guide(detail, WorkReportDetailGuideView.class));
    }

    @Test
    public void createReportGuideShowsOnce() throws Exception {
        startServer();
        mainPager("admin", "admin123");
        Activity create = Robolectric.buildActivity(WorkReportCreateActivity.class).setup().get();
        CreateWorkReportGuideView guide = guide(create, CreateWorkReportGuideView.class);
        guide.findViewById(R.id.guide_create_workreport_know_btn).performClick();
        assertNull(guide(create, CreateWorkReportGuideView.class));
        // A second, freshly built create activity gets no guide.
        assertNull(guide(Robolectric.buildActivity(WorkReportCreateActivity.class).setup().get(),
                CreateWorkReportGuideView.class));
    }

    @Test
    public void userTabGuideThenSettingGuideSitAtTheirRows() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // No user guide is shown on the first tab. It is looked for only after the second child of
        // main_tab_bar is clicked and the looper has idled.
        assertNull(guide(pager, UserFragmentGuideView.class));
        ((ViewGroup) pager.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        UserFragmentGuideView guide = guide(pager, UserFragmentGuideView.class);
        assertTrue(seen("guide_user"));
        View company = pager.findViewById(R.id.me_company_layout);
        // The spacer height must equal the row's top inside its parent plus the parent's y in the
        // window, which is the row's y in the window. For example, a parent at y 200 with the row
        // at top 48 needs a spacer of 248.
        int[] root = new int[2];
        ((View) company.getParent()).getLocationInWindow(root);
        assertEquals(company.getTop() + root[1],
                guide.findViewById(R.id.guide_user_comp_topLayout).getLayoutParams().height);
        guide.findViewById(R.id.guide_user_comp_next).performClick();
        // The friend page is measured against me_dynamic_layout with the same parent offset,
        // root[1], so this assumes both rows share that parent.
        assertEquals(pager.findViewById(R.id.me_dynamic_layout).getTop() + root[1],
                guide.findViewById(R.id.guide_user_friend_topLayout).getLayoutParams().height);
        guide.findViewById(R.id.guide_user_friend_experience_btn).performClick();
        assertNull(guide(pager, UserFragmentGuideView.class));

        pager.findViewById(R.id.me_setting_layout).performClick();
        SettingActivity setting = next(pager, SettingActivity.class);
        ShadowLooper.idleMainLooper();
        SettingGuideView settingGuide = guide(setting, SettingGuideView.class);
        // Here the spacer equals the row's plain getTop, with no window offset added, unlike the
        // user guide.
        assertEquals(setting.findViewById(R.id.setting_call_sync_layout).getTop(),
                ((LinearLayout) settingGuide.findViewById(R.id.guide_setting_topLayout)).getLayoutParams().height);
        settingGuide.findViewById(R.id.guide_setting_know_btn).performClick();
        assertNull(guide(setting, SettingGuideView.class));
    }
}
