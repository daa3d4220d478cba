/*
 * Robolectric tests of the user dynamics page and the dynamic detail page. The first test creates
 * an empty recording file in the app's storage folder, then opens the signed-in user's own page
 * from the main pager. It checks that the first dynamic's text ends with that file's path and that
 * the stored stream has the callRecord action. It also checks that a dynamic posted through the
 * create form appears once RESULT_OK is handed back. The other tests open a colleague's page by
 * userId, and a detail page through a like notification or an unknown dynamicId.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.data.model.FocusFans;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.notification.CustomNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserDynamicActivityTest extends AppTestSupport {

    @Test
    public void ownPageShowsNameFollowedColleaguesAndDynamicsWithTheKeptRecording() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // The recording sits in the storage directory under the app's English name. The first
        // dynamic's text below is expected to end with this file's path.
        File voice = new File(FileUtils.getStorageDirectory() + "/" + pager.getString(R.string.app_name_en), "call_voice_1-1.mp3");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        // createNewFile must return true, so the file may not exist beforehand.
        assertTrue(voice.getParentFile().mkdirs() || voice.getParentFile().isDirectory());
        assertTrue(voice.createNewFile());

        pager.findViewById(R.id.me_dynamic_layout).performClick();
        final UserDynamicActivity page = next(pager, UserDynamicActivity.class);
        final ListView dynamics = (ListView) page.findViewById(R.id.user_dynamic_list);
        final ListView attentions = (ListView) page.findViewById(R.id.user_dynamic_attentions);
        // The asserts below need both adapters and the header name, so all three are awaited
        // together.
        waitFor(() -> dynamics.getAdapter() != null && attentions.getAdapter() != null
                && "管理员".equals(((TextView) page.findViewById(R.id.user_dynamic_name)).getText().toString()));
        assertEquals(1, attentions.getAdapter().getCount());
        assertEquals("张三", ((FocusFans) attentions.getAdapter().getItem(0)).getRealName());
        assertEquals("2026-12-01 10:00:00  今天拜访了示例客户\n通话录音：" + voice.getPath(), dynamics.getAdapter().getItem(0));
        // The local database is read directly, and the first stream returned by getStreams for "1"
        // has the callRecord action.
        DynamicStreamDaoImpl dao = DBHelper.getInstance().getDao(Stream.class);
        assertEquals("callRecord", dao.getStreams("1").get(0).getAction());

        page.findViewById(R.id.tv_right_next).performClick();
        // The create form was started for a result, so it is built by hand from the recorded
        // intent.
        Intent create = shadowOf(page).getNextStartedActivityForResult().intent;
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        EditText content = (EditText) form.findViewById(R.id.dynamic_create_content);
        content.setText("签下合同");
        InputMethodManager keyboard = (InputMethodManager) form.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown on the content field before saving, and the check after idling the
        // looper shows that saving hid it.
        keyboard.showSoftInput(content, 0);
        form.findViewById(R.id.tv_right_next).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        waitFor(form::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Handing RESULT_OK with no data back to the page makes it reload, and two dynamics are
        // then listed with the new one first.
        shadowOf(page).receiveResult(create, android.app.Activity.RESULT_OK, null);
        waitFor(() -> dynamics.getAdapter().getCount() == 2);
        assertTrue(dynamics.getAdapter().getItem(0).toString().endsWith("签下合同"));
    }

    @Test
    public void colleaguePageHasNoPostingAndOnlyTheirDynamics() throws Exception {
        startServer();
        mainPager("admin", "admin123");
        // userId 2 opens a colleague's page, where the post button is not shown.
        UserDynamicActivity colleague = Robolectric.buildActivity(UserDynamicActivity.class,
                new Intent().putExtra("userId", 2L)).setup().get();
        assertFalse(colleague.findViewById(R.id.tv_right_next).isShown());
        waitFor(() -> "张三".equals(((TextView) colleague.findViewById(R.id.user_dynamic_name)).getText().toString()));
        ListView dynamics = (ListView) colleague.findViewById(R.id.user_dynamic_list);
        waitFor(() -> dynamics.getAdapter() != null);
        // The colleague's dynamics list loads but is empty.
        assertEquals(0, dynamics.getAdapter().getCount());
    }

    /**
     * Reads the text of a TextView in the given activity by its view id. It is used for the detail
     * page's fields.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void relatedToMeRowOpensTheDynamicWithItsLikesAndComments() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // An alter_like notification naming dynamic 1 is posted, so the related-to-me list has a
        // row to open.
        NIMClient.getService(MsgService.class).receiveCustomNotification(new com.netease.nimlib.sdk.msg.model.CustomNotification("crm",
                System.currentTimeMillis(), "{\"module\": \"alter_like\", \"dataId\": \"a1\", \"content\": {\"fromName\": \"张三\", \"dynamicId\": 1}}"));
        // create starts the notification list for the alter_like type, and next returns that
        // started activity.
        CustomNotificationActivity.create(pager, Collections.singletonList(CustomNotification.Type.alter_like), null);
        CustomNotificationActivity feed = next(pager, CustomNotificationActivity.class);
        ((ListView) feed.findViewById(R.id.notification_list)).performItemClick(null, 0, 0);
        DynamicDetailActivity detail = next(feed, DynamicDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.dynamic_detail_comments);
        // The comments adapter is set once the detail has loaded, so the fields are read only
        // after it appears.
        waitFor(() -> comments.getAdapter() != null);
        assertEquals("管理员", text(detail, R.id.dynamic_detail_author));
        assertEquals("2026-12-01 10:00:00", text(detail, R.id.dynamic_detail_time));
        assertEquals("今天拜访了示例客户", text(detail, R.id.dynamic_detail_content));
        assertEquals("张三 觉得很赞", text(detail, R.id.dynamic_detail_likes));
        // The like line joins the liker's name with fixed text. A comment row joins name, text and
        // time.
        assertEquals("张三：恭喜！  2026-12-01 11:00:00", comments.getAdapter().getItem(0));
        // a dynamic that is gone
        Robolectric.buildActivity(DynamicDetailActivity.class, new Intent().putExtra("dynamicId", 99L)).setup();
        waitToast("该动态已删除");
    }
}
