/*
 * Robolectric tests of writing mail and of MailSendService, which does the actual sending. Each
 * test gets a compose screen from a row menu, a preview or the write button, taps send or draft,
 * and then hands the service intent that the screen started to send, which runs the service by
 * hand. Results are checked on the server store (8 sample mails, so 9 after one new mail) and on
 * the service's notification with id 1003. The services run this way are kept in the static list
 * and must stop themselves before destroyServices tears them down after each test.
 */
package com.elvania.crm.activity.mail;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.service.MailSendService;
import com.elvania.crm.storage.MainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailSendTest extends MailTestSupport {

    /**
     * Static, so it outlives each test instance; destroyServices clears it so that each test
     * starts with none.
     */
    private static final List<ServiceController<MailSendService>> services = new ArrayList<>();

    /**
     * Ends the services as the system does once they stop, so their network listeners go: each
     * after its mail is done, so that its last broadcast reaches this test's list and not the next's.
     */
    @After
    public void destroyServices() throws Exception {
        for (ServiceController<MailSendService> service : services) {
            // Destroying a service before it stops itself would cut off its last broadcast, so
            // each one is waited for first.
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        // Runs the work the destroyed services posted to the main thread while this test still
        // owns it.
        ShadowLooper.idleMainLooper();
        services.clear();
    }

    /** The compose screen that the row's more menu opens for its choice (1 reply, 2 forward). */
    static MailSendActivity compose(MailListActivity activity, int row, int choice) throws Exception {
        row(activity, row).findViewById(R.id.mail_item_more).performClick();
        choose(choice);
        return Robolectric.buildActivity(MailSendActivity.class, started(activity)).setup().get();
    }

    /** Runs the mail service on what the compose screen started. */
    static MailSendService send(Activity compose) {
        // Only works once the compose screen has been told to send or save, because that is when
        // the service intent is started.
        Intent intent = shadowOf(compose).getNextStartedService();
        assertEquals(MailSendService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MailSendService> service = Robolectric.buildService(MailSendService.class, intent).create();
        // Start flags 0 and start id 1; the service is then expected to stop itself, which
        // destroyServices waits for.
        service.startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    /** 草稿箱's draft, opened from its row's preview for editing. */
    static MailSendActivity editDraft(MailListActivity activity) throws Exception {
        folder(activity, 2);
        pull(activity, true);
        waitRows(activity, 1);
        row(activity, 0).performClick();
        MailPreviewActivity preview = Robolectric.buildActivity(MailPreviewActivity.class, started(activity)).setup().get();
        preview.findViewById(R.id.mail_preview_edit).performClick();
        return Robolectric.buildActivity(MailSendActivity.class, started(preview)).setup().get();
    }

    /** Waits until the notification of the mail service shows the text, or for null until none shows. */
    static void waitNotification(final String text) throws Exception {
        final NotificationManager manager = (NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification shown = shadowOf(manager).getNotification(1003);
                // A null text waits until the notification is removed; otherwise the
                // notification's EXTRA_TEXT must equal the text.
                return text == null ? shown == null
                        : shown != null && text.equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        });
    }

    /** The newest mail of the server. */
    JsonObject newest() {
        // Returns the last mail in the table's iteration order, which the tests take as the one
        // added last; null if the table is empty.
        JsonObject last = null;
        for (JsonObject m : server.getStore().table("mails")) {
            last = m;
        }
        return last;
    }

    void waitNewMail(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sample has 8 mails, so a count of 9 means exactly one new mail was stored.
                return server.getStore().table("mails").size() == count;
            }
        });
    }

    @Test
    public void aReplyGoesAsAQuickReplyWithTheSendingNotification() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        MailSendActivity compose = compose(activity, 0, 1);
        assertEquals("lilei@example.com", text(compose, R.id.mail_send_to));
        assertEquals("回复：季度报价单", text(compose, R.id.mail_send_subject));
        ((EditText) compose.findViewById(R.id.mail_send_content)).setText("收到，谢谢");
        compose.findViewById(R.id.tv_right_next).performClick();
        assertTrue(compose.isFinishing());
        send(compose);
        NotificationManager manager = (NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sending = shadowOf(manager).getNotification(1003);
        // The sending notice is posted right after the service starts, before the server has
        // answered, and tapping it opens the mail list.
        assertEquals("邮件发送中…", sending.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MailListActivity.class.getName(),
                shadowOf(sending.contentIntent).getSavedIntent().getComponent().getClassName());
        waitNewMail(9);
        assertEquals("回复：季度报价单", newest().get("subject").getAsString());
        assertEquals("收到，谢谢", newest().get("content").getAsString());
        // A reply also marks the original mail 1 as replied.
        assertTrue(mail(1).get("replied").getAsBoolean());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notification is removed once sending succeeds.
                return shadowOf(manager).getNotification(1003) == null;
            }
        });
    }

    @Test
    public void aForwardUploadsItsAttachmentFirst() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        MailSendActivity compose = compose(activity, 0, 2);
        assertEquals("转发：季度报价单", text(compose, R.id.mail_send_subject));
        ((EditText) compose.findViewById(R.id.mail_send_to)).setText("hanmeimei@example.com");
        compose.findViewById(R.id.mail_send_attach).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = File.createTempFile("quote", ".txt");
        Files.write(file.toPath(), "报价明细".getBytes(StandardCharsets.UTF_8));
        // The picker's result is delivered by hand with a file URI, and the screen then lists the
        // file by its name.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getName(), text(compose, R.id.mail_send_attachments));
        compose.findViewById(R.id.tv_right_next).performClick();
        send(compose);
        waitNewMail(9);
        // The attachment is uploaded as its own record with the file's name and byte size before
        // the mail is stored with attach set.
        JsonObject attachment = server.getStore().table("mailAttachments").get(0);
        assertEquals(file.getName(), attachment.get("fileName").getAsString());
        assertEquals(file.length(), attachment.get("fileSize").getAsLong());
        assertEquals(3, newest().get("folderId").getAsLong());
        assertTrue(newest().get("attach").getAsBoolean());
        // A bare address is given itself as display name, as "addr<addr>".
        assertEquals("hanmeimei@example.com<hanmeimei@example.com>", newest().get("receiverName").getAsString());
    }

    @Test
    public void anUploadAnsweredWithAnEmptyErrorShowsTheFailure() throws Exception {
        startServer();
        MailSendActivity compose = compose(inbox(), 0, 2);
        ((EditText) compose.findViewById(R.id.mail_send_to)).setText("hanmeimei@example.com");
        compose.findViewById(R.id.mail_send_attach).performClick();
        File file = File.createTempFile("quote", ".txt");
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        compose.findViewById(R.id.tv_right_next).performClick();
        // Port 0 takes a free port; accept then waits for the service's upload request so the test
        // can answer it with a 502 and an empty body.
        try (ServerSocket refusing = new ServerSocket(0)) {
            Config.setBaseUrl("http://127.0.0.1:" + refusing.getLocalPort());
            send(compose);
            try (Socket taken = refusing.accept()) {
                taken.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                waitNotification("邮件发送失败");
            }
        }
        // The failed upload stops the send, so no mail is added to the 8 sample mails.
        assertEquals(8, server.getStore().table("mails").size());
    }

    @Test
    public void aDraftIsSavedWithoutReceivers() throws Exception {
        startServer();
        MailSendActivity compose = compose(inbox(), 1, 2);
        // The draft button saves without any receiver; the mail is stored in folder 2.
        compose.findViewById(R.id.mail_send_draft).performClick();
        send(compose);
        waitNewMail(9);
        assertEquals(2, newest().get("folderId").getAsLong());
        assertEquals("转发：Weekly report", newest().get("subject").getAsString());
    }

    @Test
    public void aWaitingMailIsResentFromItsPreview() throws Exception {
        startServer();
        MailListActivity activity = open();
        folder(activity, 3);
        pull(activity, true);
        waitRows(activity, 1);
        row(activity, 0).performClick();
        MailPreviewActivity preview = Robolectric.buildActivity(MailPreviewActivity.class, started(activity)).setup().get();
        preview.findViewById(R.id.mail_preview_resend).performClick();
        MailSendActivity compose = Robolectric.buildActivity(MailSendActivity.class, started(preview)).setup().get();
        compose.findViewById(R.id.tv_right_next).performClick();
        send(compose);
        // Resending from the waiting mail's preview leaves mail 5 in folder 3 rather than creating
        // a new mail.
        waitMail(5, "folderId", "3");
    }

    @Test
    public void thePreviewDeletesItsMailAndTheListDropsIt() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 1).performClick();
        final MailPreviewActivity preview = Robolectric.buildActivity(MailPreviewActivity.class, started(activity))
                .setup().get();
        preview.findViewById(R.id.mail_preview_delete).performClick();
        confirm(true);
        // Deleting from the preview moves mail 2 to folder 5, closes the preview, and the list it
        // came from drops the row.
        waitMail(2, "folderId", "5");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        });
        waitRows(activity, 2);
    }

    @Test
    public void aNewMailIsWrittenFromTheListAndAnEditedDraftIsSent() throws Exception {
        startServer();
        MailListActivity activity = open();
        activity.findViewById(R.id.mail_list_write).performClick();
        MailSendActivity compose = Robolectric.buildActivity(MailSendActivity.class, started(activity)).setup().get();
        assertEquals("写邮件", text(compose, R.id.topbar_title));
        ((EditText) compose.findViewById(R.id.mail_send_to)).setText("Ilse Varga<ilse@varga.example>; tomas@brno.example");
        ((EditText) compose.findViewById(R.id.mail_send_subject)).setText("新邮件");
        compose.findViewById(R.id.tv_right_next).performClick();
        send(compose);
        waitNewMail(9);
        assertEquals("新邮件", newest().get("subject").getAsString());
        assertEquals("Ilse Varga<ilse@varga.example>,tomas@brno.example<tomas@brno.example>", newest().get("receiverName").getAsString());
        assertEquals(3, newest().get("folderId").getAsLong());

        MailSendActivity draft = editDraft(activity);
        assertEquals("未完成的草稿", text(draft, R.id.mail_send_subject));
        draft.findViewById(R.id.tv_right_next).performClick();
        send(draft);
        // Sending an edited draft reuses mail 4, moving it to folder 3, so the drafts list becomes
        // empty.
        waitMail(4, "folderId", "3");
        assertEquals("李雷<lilei@example.com>", mail(4).get("receiverName").getAsString());
        waitRows(activity, 0);
    }

    @Test
    public void aSavedDraftShowsInTheDraftsBoxWithoutAPull() throws Exception {
        startServer();
        MailListActivity activity = open();
        MailSendActivity draft = editDraft(activity);
        ((EditText) draft.findViewById(R.id.mail_send_subject)).setText("改过的草稿");
        ((EditText) draft.findViewById(R.id.mail_send_content)).setText("Guten Tag,\nPreise & Termine anbei");
        draft.findViewById(R.id.mail_send_draft).performClick();
        send(draft);
        waitMail(4, "subject", "改过的草稿");

        // The drafts list shows the new subject with no pull, as the test name requires.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "改过的草稿".equals(subject(activity, 0));
            }
        });
        // Reopening the draft checks that the newline and the "&" in the content survive the round
        // trip.
        assertEquals("Guten Tag,\nPreise & Termine anbei", text(editDraft(activity), R.id.mail_send_content));
    }

    @Test
    public void offlineTheSendingNoticeGivesWayAndANetworkDropIsTold() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A DISCONNECTED mobile network; while it is active, the service keeps the mail offline
        // and shows the offline notice, then removes it.
        NetworkInfo down = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        MailSendActivity compose = compose(activity, 0, 1);
        compose.findViewById(R.id.tv_right_next).performClick();
        send(compose);
        waitNotification("网络不可用，邮件已离线保存");
        waitNotification(null);

        // online, to a server that takes the mail and does not answer: the sending notice stays up
        shadowOf(cm).setActiveNetworkInfo(up);
        try (ServerSocket silent = new ServerSocket(0)) {
            // accept gives up after 30 seconds if the service never connects.
            silent.setSoTimeout(30000);
            Config.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
            compose = compose(activity, 0, 1);
            compose.findViewById(R.id.tv_right_next).performClick();
            send(compose);
            // The server takes the connection and never answers, so the sending notice stays up
            // until the network drop is broadcast.
            try (Socket taken = silent.accept()) {
                waitNotification("邮件发送中…");
                shadowOf(cm).setActiveNetworkInfo(down);
                // The active network and both the wifi and mobile entries are set down before the
                // connectivity broadcast, so the service sees every network gone.
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
                MainApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                ShadowLooper.idleMainLooper();
                assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
                waitNotification(null);
            }
            // The failure notice only appears after the inner try closes the socket and the
            // pending request ends.
            waitNotification("邮件发送失败");
        }
        assertEquals(8, server.getStore().table("mails").size());
    }

    @Test
    public void withoutALoginCodeTheServiceSendsTheUserToLogIn() throws Exception {
        startServer();
        MailSendActivity compose = compose(inbox(), 0, 1);
        // A login that carries only a userId leaves the service without a login code, so it opens
        // the login screen with operation 1 and stores no mail.
        MainApplication.getInstance().getPreferces().setLogin(new Gson().fromJson("{\"userId\":1}", Login.class));
        compose.findViewById(R.id.tv_right_next).performClick();
        final MailSendService service = send(compose);
        Intent login = started(service);
        assertEquals(PreLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("operation", 0));
        assertEquals(8, server.getStore().table("mails").size());
    }
}
