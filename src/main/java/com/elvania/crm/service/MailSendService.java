/*
 * Sends composed mail to the CRM server from an IntentService, which handles one queued intent at
 * a time on a worker thread. Each start shows a sending notification. onHandleIntent then copies
 * the intent extras into fields, checks the network and the login code, and either resends a
 * stored mail by its id or sends a new one. For a new mail, attachments with a local file path are
 * first uploaded in one multipart request. The server's descriptors for those files are then
 * posted with the mail, together with the attachments already on the server. Results replace the
 * sending notification under the same id with a short message, and successes are told to the app
 * by a local broadcast and, for drafts, a local database update.
 */
package com.elvania.crm.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.Email;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailAttachmentInfo;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.listener.receiver.NetworkStateReceiver;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.RequestTaskUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 
 * <p>
 * Title:MailSendService.java
 *         </p>
 * <p>
 * Description: 邮件相关的服务，如 发送邮件，快速回复邮件，重发邮件等
 *         </p>
 */
public class MailSendService extends IntentService {

    private Logger logger = LoggerFactory.getLogger(MailSendService.class);

    /**
     * Fetched again for each intent in onHandleIntent; it supplies the login code.
     */
    private PrefercesService preferces;

    /**
     * Server-side save mode taken from the intent; doSendMail compares it with the draft value to
     * choose the draft or the send result messages.
     */
    private String saveOperation;

    // 更新的邮件中的附件
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();

    // 手机上添加的新附件(网络和本地邮箱), 看起来名字起的怪，其实就是附件列表中不为服务器附件的附件
    private List<MailAttachment> newAttachments = new ArrayList<MailAttachment>();
    // 手机上已经存在的附件（网络附件, 看起来名字起的怪，其实就是服务器附件
    private List<MailAttachment> oldAttachments = new ArrayList<MailAttachment>();

    /**
     * Extras of the intent being handled. getSendParams, saveDraftsBox and the request callbacks
     * read from it, and it is replaced by each new intent.
     */
    private Bundle extras;

    private String attachmentString;

    private Long emailAccountId;// " 邮箱帐户主键" "emailAccountId"

    private String emailAddress;// 邮件地址 "emailAddress"

    private String content; // 邮件正文 "content"

    private String urgency; // 急迫程度 "urgency" high,normal,low

    private String employeeId; // "employeeId"

    private String subject; // "subject" 主题

    private String receiver; // "receiver" 收件人

    private String receipt; // "receipt" 已读回执 1_是,0_,否

    private String operation; // "operation"

    private String innerReceiver;

    private String innerReceiverIds;
    
    /**
     * Passed to ImageUtil.compressImagePixels for image attachments; it is null when the intent
     * carries no such extra.
     */
    private Common.ImageCompressibility compressibility;  //压缩程度

    /**
     * Set in saveDraftsBox from DBHelper just before the draft row is written.
     */
    private MailItemDaoImpl mailItemDao;

    /**
     * Chooses the quick-reply endpoint instead of the normal compose endpoint in doSendMail.
     */
    private boolean isQuickReply;

    private String senderName;
    private String originalContent;
    
    /**
     * Login code read from preferences; an empty value stops the send and opens the login screen.
     */
    private String code;
    /**
     * Read in detectCanRequest; true sends the mail already stored on the server by its id,
     * without the compose parameters.
     */
    private boolean isReSend;

    private boolean isRequest = false;
    
    /**
     * One shared parser for the attachment list, the upload reply, the outgoing attachment JSON
     * and the draft's email JSON.
     */
    private final Gson gson = new Gson();

    public MailSendService() {
        super("MailSendService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(false);
        // While the service lives, a network drop is told (NetworkStateReceiver) and answered by its listener.
        NetworkStateReceiver.addNetstateChangeListener(networkStateChangeListener);
    }

    @Override
    public void onDestroy() {
        // Unregistered here so the receiver no longer calls back into a destroyed service.
        NetworkStateReceiver.removeNetstateChangeListener(networkStateChangeListener);
        super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("onstart---");
        // Every start shows the sending notification before the intent is queued for
        // onHandleIntent. The intent carries its start id, so that its result stops only this start.
        showNotification();
        intent.putExtra("startId", startId);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read on every intent, so a login made since the last mail is picked up.
        preferces = MainApplication.getInstance().getPreferces();
        code = preferces.getLogin().getCode();
        extras = intent.getExtras();
        // These lists are fields that outlive one intent; without clearing, an earlier mail's
        // attachments would be split and sent again with this one.
        newAttachments.clear();
        oldAttachments.clear();
        attachmentString = extras.getString("attachments");
        Type type = new TypeToken<List<MailAttachment>>() {
        }.getType();
        // The attachment list comes as a JSON string; sendNormalMail treats a null list like an
        // empty one.
        attachments = !(gson instanceof Gson) ? gson.fromJson(attachmentString, type)
                : NBSGsonInstrumentation.fromJson(gson, attachmentString, type);
        compressibility = (Common.ImageCompressibility) intent.getSerializableExtra("compressibility");
        operation = extras.getString("operation");
        saveOperation = extras.getString("saveOperation");
        // Defaults to false when the extra is absent, giving the normal compose endpoint.
        isQuickReply = extras.getBoolean("isQuickReply", false);
        // All further work for this intent starts here, on the IntentService worker thread.
        detectCanRequest();
    }

    /**
     * Checks in order: network, then login code, then whether this is a resend. Each refusal ends
     * with a result notification instead of a request.
     */
    private void detectCanRequest() {
        if (PhoneUtils.isNetAvailable()) {
            // No login code means no session, so the server is not called and the user is sent to
            // log in.
            if (!StringUtils.hasLength(code)) {
                cancelNotification(R.string.status_code_client_error_forbidden);
                Intent loginIntent = new Intent(this, PreLoginActivity.class);
                loginIntent.putExtra("operation", 1);
                // The login screen is started from a service context, which needs a new task.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
            } else {
                // Defaults to false, so an intent without the flag is sent as a new mail.
                isReSend = extras.getBoolean("isReSend", false);
                if (!isReSend) {
                    sendNormalMail();
                } else {
                    Long dataId = extras.getLong("dataId");
                    if (dataId != null) {
                        doReSendMail(dataId);
                    } else {
                        cancelNotification(R.string.mail_save_fail);
                    }
                }
            }
        } else {
            // Nothing is sent offline: the offline notice takes the place of the sending one.
            cancelNotification(R.string.net_connection_unavailable_save_offline);
        }
    }

    /**
     * Splits the attachments by whether they carry a local file path. Those with a path still have
     * to be uploaded; those without are already on the server. Example: three attachments, two
     * with paths, gives two in newAttachments and one in oldAttachments.
     */
    private void sendNormalMail() {
        if (null == attachments || 0 == attachments.size()) {
            // 没有附件，直接发送
            doSendMail();
        } else {
            // 有附件，先判断是否之前已经上传，或者之前上传失败，重新发送邮件时不重复上传文件。 再发送邮件
            for (MailAttachment a : attachments) {
                if (a.getFilePath() != null) {
                    newAttachments.add(a);
                } else {
                    oldAttachments.add(a);
                }
            }
            // Every attachment is already on the server, so the upload step is skipped and they go
            // only as oldAttachsJsonData.
            if (null == newAttachments || 0 == newAttachments.size()) {
                doSendMail();
            } else {
                uploadAttachment();
            }
        }
    }

    /**
     * Uploads every local attachment in one multipart POST. On a 200 reply, it replaces
     * newAttachments with the server's descriptors and then calls doSendMail. A non-200 reply or
     * an I/O error ends with the failure message and no mail.
     */
    private void uploadAttachment() {
        long start = System.currentTimeMillis();
        StringBuilder link = new StringBuilder(Config.getAction(R.string.act_mail_upload_email_attachment));
        logger.debug("link: " + link);
        HttpPost request = new HttpPost(link.toString());

        HttpClient httpClient = HttpUtil.getHttpClient();
        // A random boundary is used in both the entity and the Content-Type header below, so the
        // two agree.
        String boundary = UUID.randomUUID().toString();
        logger.info("boundary:" + boundary);
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary,
                Charset.forName("UTF-8"));
        if (newAttachments != null && newAttachments.size() > 0) {
            for (MailAttachment a : newAttachments) {
                String filePath = a.getFilePath();
                if (filePath != null) {
                    File file = null;
                    String extension = FileUtils.getExtension(filePath);
                    // The image check is a substring search in the bracketed, comma-joined text of
                    // the image ending array. Example: extension "PNG" is lowercased to "png" and
                    // looked up in that text.
                    String imageExtensions = Arrays.toString(getResources().getStringArray(R.array.fileEndingImage));
                    if (extension != null && imageExtensions.contains(extension.toLowerCase(Locale.getDefault()))) {
                        // Images are replaced by a compressed copy at the chosen compressibility
                        // before upload; other files go as they are.
                        file = ImageUtil.compressImagePixels(filePath, compressibility);
                    } else {
                        file = new File(filePath);
                    }

                    // A file that is null, missing or unreadable is left out of the request
                    // without any notice, so the server returns fewer descriptors than there were
                    // local attachments.
                    if (file != null && file.exists() && file.canRead()) {
                        FileBody fileBody = new FileBody(file, file.getName(), "binary/octet-stream", "UTF-8");
                        // All files share the part name imFile; the server tells them apart by
                        // file name.
                        multipartEntity.addPart("imFile", fileBody);
                    }
                }
            }
        }
        // The local entries are dropped here so that, after a good upload, the list holds only the
        // descriptors the server returned. getSendParams then sends those as newAttachsJsonData. If
        // the upload throws, the list stays empty and no mail is sent.
        newAttachments.clear();

        request.setEntity(multipartEntity);
        HttpUtil.addHeaders(request, false);
        // Sets the multipart content type with the same boundary as the entity.
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        HttpResponse httpResponse;
        try {
            if (!(httpClient instanceof HttpClient)) {
                httpResponse = httpClient.execute(request);
            } else {
                httpResponse = NBSInstrumentation.execute(httpClient, request);
            }
            // An error reply holds no attachment descriptors: the mail is not sent.
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                cancelNotification(R.string.mail_save_fail);
                return;
            }
            // The reply body is parsed as a Result whose data holds the uploaded attachment
            // descriptors.
            String json = HttpUtil.getResponseText(httpResponse);
            logger.debug("json: " + json);
            Type type = new TypeToken<Result<MailAttachmentInfo>>() {
            }.getType();
            Result<MailAttachmentInfo> result = !(gson instanceof Gson)
                    ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type);
            MailAttachmentInfo attachmentInfo = result.getData();
            if (attachmentInfo != null) {
                // Only a non-empty descriptor list is kept. Otherwise newAttachments stays empty
                // and the mail is sent without newAttachsJsonData.
                List<MailAttachment> uploaded = attachmentInfo.getAtts();
                if (uploaded != null && uploaded.size() > 0) {
                    newAttachments.addAll(uploaded);
                }
            }
            long end = System.currentTimeMillis();
            logger.error("发送附件需要的时间：" + (end - start));
            // The mail is sent only after the descriptors are in place, so getSendParams can
            // include them.
            doSendMail();
        } catch (ClientProtocolException e) {
            logger.error(Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        } catch (IOException e) {
            logger.error(Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        }
    }

    private void uploadAttachment1() {
        StringBuilder link = new StringBuilder(Config.getAction(R.string.act_mail_upload_email_attachment));
        logger.debug("link: " + link);
        HttpPost request = new HttpPost(link.toString());

        String boundary = UUID.randomUUID().toString();
        logger.info("boundary:" + boundary);
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary,
                Charset.forName("UTF-8"));
        if (newAttachments != null && newAttachments.size() > 0) {
            for (MailAttachment a : newAttachments) {
                if (StringUtils.hasLength(a.getFilePath())) {
                    File file = new File(a.getFilePath());
                    if (file.exists() && file.canRead()) {
                        String fileType = a.getAttExtension();
                        FileBody fileBody;
                        if (StringUtils.hasLength(fileType)) {
                            String imageTypes = Arrays.toString(
                                    getResources().getStringArray(R.array.fileEndingImage));
                            if (imageTypes.contains(fileType.toLowerCase(Locale.getDefault()))) {
                                File compressImageFile = ImageUtil.compressImagePixels(a.getFilePath(), compressibility);
                                if (compressImageFile != null) {
                                    fileBody = new FileBody(compressImageFile, "binary/octet-stream", "UTF-8");
                                } else {
                                    fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                                }
                            } else {
                                fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                            }
                            multipartEntity.addPart("imFile", fileBody);
                        } else {
                            fileBody = new FileBody(file, "binary/octet-stream", "UTF-8");
                            multipartEntity.addPart("imFile", fileBody);
                        }
                    }
                }
            }
        }
        newAttachments.clear();

        request.setEntity(multipartEntity);
        HttpUtil.addHeaders(request, false);
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

        StringBuffer responseText = new StringBuffer();
        HttpClient httpClient = HttpUtil.getHttpClient();
        InputStream resInstream = null;
        BufferedReader reader = null;
        try {
            HttpResponse httpResponse;
            if (!(httpClient instanceof HttpClient)) {
                httpResponse = httpClient.execute(request);
            } else {
                httpResponse = NBSInstrumentation.execute(httpClient, request);
            }
            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                HttpEntity responseEntity = httpResponse.getEntity();
                Header header = httpResponse.getFirstHeader("Content-Encoding");
                if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
                    resInstream = new GZIPInputStream(responseEntity.getContent());
                } else {
                    resInstream = responseEntity.getContent();
                }
                reader = new BufferedReader(new InputStreamReader(resInstream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    responseText.append(line);
                }
                responseEntity.consumeContent();
                Type type = new TypeToken<Result<MailAttachmentInfo>>() {
                }.getType();
                String responseJson = responseText.toString();
                Result<MailAttachmentInfo> result = !(gson instanceof Gson)
                        ? gson.fromJson(responseJson, type)
                        : NBSGsonInstrumentation.fromJson(gson, responseJson, type);
                MailAttachmentInfo attachmentInfo = result.getData();
                if (attachmentInfo != null) {
                    List<MailAttachment> uploaded = attachmentInfo.getAtts();
                    if (uploaded != null && uploaded.size() != 0) {
                        newAttachments.addAll(uploaded);
                    }
                }
                doSendMail();
            } else {
                cancelNotification(R.string.mail_save_fail);
            }
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
            cancelNotification(R.string.mail_save_fail);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    logger.error("getString() reader close: " + Utils.getStackTrace(e));
                }
            }
            if (resInstream != null) {
                try {
                    resInstream.close();
                } catch (Exception e) {
                    logger.error("getString() stream close: " + Utils.getStackTrace(e));
                }
            }
        }
    }

    /**
     * Builds the compose parameters and posts them asynchronously through RequestTaskUtil. Its
     * callbacks turn the reply into a notification, a broadcast and, for drafts, a local row
     * update.
     */
    private void doSendMail() {
        
        logger.info("开始保存邮件--------------------");
        long start = System.currentTimeMillis();
        List<NameValuePair> params = getSendParams();
        // Normal compose endpoint unless the intent was marked as a quick reply.
        int responseAction = R.string.act_mail_create_compose_normal_email;
        if (isQuickReply) {
            responseAction = R.string.act_quick_reply_email;
        }
        new RequestTaskUtil<EmailMsg>(EmailMsg.class, this, responseAction) {
            @Override
            protected void doReset() {
                // Called by RequestTaskUtil in place of doFinal; here it only shows the failure
                // message.
                cancelNotification(R.string.mail_save_fail);
            }

            @Override
            public void doFinal(EmailMsg result) {
                try {
                    long end = System.currentTimeMillis();
                    logger.error("保存邮件需要的时间：" + (end - start));
                    // A retcode of 200 in the EmailMsg body marks success, whatever the HTTP layer
                    // reported.
                    if (result.getRetcode() == 200) {
                        // Saving a draft shows the draft message, updates the local drafts row and
                        // broadcasts operation 2 so lists refresh.
                        if (saveOperation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue())) {
                            cancelNotification(R.string.mail_save_draft_success);
                            saveDraftsBox();
                            sendBroadcast(2);
                        } else {
                            cancelNotification(R.string.mail_save_success);
                            // A plain send broadcasts only when the operation was an edit
                            // (operation 1); other sends show just the success message.
                            if (MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue().equals(operation)) {
                                sendBroadcast(1);
                            }
                        }
                    } else {
                        if (saveOperation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue())) {
                            cancelNotification(R.string.mail_save_draft_fail);
                        } else {
                            cancelNotification(R.string.mail_save_fail);
                        }
                    }
                    // This intent's start is stopped only after a result has been handled; a mail
                    // queued meanwhile is still sent. The exception path shows the failure message
                    // without calling stopSelf.
                    stopSelf(extras.getInt("startId"));

                } catch (Exception e) {
                    logger.error("exception=" + Utils.getStackTrace(e));
                    cancelNotification(R.string.mail_save_fail);
                }
            }
        }.exec(params);
    }

    /**
     * Turns the intent extras into form parameters. Missing string extras are sent as null values
     * rather than left out, except email, which is added only when present.
     */
    private List<NameValuePair> getSendParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (extras.getString("email") != null) {
            params.add(new BasicNameValuePair("email", extras.getString("email")));
        }
        // Each of these extras is sent under the same name it has in the intent.
        params.add(new BasicNameValuePair("emailId", extras.getString("emailId")));
        params.add(new BasicNameValuePair("dataId", extras.getString("dataId")));
        params.add(new BasicNameValuePair("operation", extras.getString("operation")));
        params.add(new BasicNameValuePair("saveOperation", extras.getString("saveOperation")));
        params.add(new BasicNameValuePair("emailPriority", extras.getString("emailPriority")));
        params.add(new BasicNameValuePair("keepAlive", extras.getString("keepAlive")));
        params.add(new BasicNameValuePair("sentLater", extras.getString("sentLater")));
        params.add(new BasicNameValuePair("scheduleTime", extras.getString("scheduleTime")));
        params.add(new BasicNameValuePair("oriDataId", extras.getString("oriDataId")));
        params.add(new BasicNameValuePair("oriAction", extras.getString("oriAction")));
        params.add(new BasicNameValuePair("CONSTANT_OWNERID", extras.getString("CONSTANT_OWNERID")));
        // Attachments already on the server are sent as one JSON array, and only when there are
        // any.
        if (oldAttachments.size() > 0) {
            String oldAttachsJsonData = !(gson instanceof Gson) ? gson.toJson(oldAttachments) : NBSGsonInstrumentation.toJson(gson, oldAttachments);
            params.add(new BasicNameValuePair("oldAttachsJsonData", oldAttachsJsonData));
        }
        // After a successful upload this holds the server's descriptors, not the local entries.
        // Example: one server attachment plus one uploaded file sends both oldAttachsJsonData and
        // newAttachsJsonData, one item each.
        if (newAttachments.size() > 0) {
            String newAttachsJsonData = !(gson instanceof Gson) ? gson.toJson(newAttachments) : NBSGsonInstrumentation.toJson(gson, newAttachments);
            params.add(new BasicNameValuePair("newAttachsJsonData", newAttachsJsonData));
        }
        // The editor body goes last, as it came in the intent.
        params.add(new BasicNameValuePair("editorContent", extras.getString("editorContent")));
        return params;
    }

    /**
     * Asks the server to send a mail it already holds, identified by newDataId, with the owner id.
     * No attachment or content parameters are needed.
     */
    private void doReSendMail(Long newDataId) {
        
        logger.info("开始发送邮件--------------------");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dataId", String.valueOf(newDataId)));
        params.add(new BasicNameValuePair("CONSTANT_OWNERID", extras.getString("CONSTANT_OWNERID")));
        new RequestTaskUtil<EmailMsg>(EmailMsg.class, this, R.string.act_mail_sync_send_email) {
            @Override
            protected void doReset() {
                cancelNotification(R.string.mail_save_fail);
            }

            @Override
            public void doFinal(EmailMsg result) {
                try {
                    // On success, broadcasts operation 1 so mail lists refresh; no draft handling
                    // applies here.
                    if (result.getRetcode() == 200) {
                        cancelNotification(R.string.mail_save_success);
                        sendBroadcast(1);
                    } else {
                        cancelNotification(R.string.mail_save_fail);
                    }
                    stopSelf(extras.getInt("startId"));
                } catch (Exception e) {
                    logger.error("exception=" + Utils.getStackTrace(e));
                    cancelNotification(R.string.mail_save_fail);
                }
            }
        }.exec(params);
    }

    @SuppressLint("NewApi")
    private void sendBroadcast(int operation) {
        Intent intent = new Intent("com.elvania.crm.IM_ACTION_REFRESH_DATA");
        intent.putExtra("operation", operation);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 显示通知（状态栏）
     */
    public void showNotification() {
        Intent backTargetIntent = new Intent(this, MailListActivity.class);
        // Request code 1003 with FLAG_UPDATE_CURRENT reuses one pending intent to the mail list
        // and updates its extras instead of adding a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1003, backTargetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Id 1003 is the same id that cancelNotification uses, so a result message replaces this
        // sending notice.
        NotificationUtils.getInstance().setContentIntent(contentIntent)
                .showSendingNotification(1003, getText(R.string.mail_send_message));
    }

    /**
     * 显示提示通知，短暂停留后取消
     * 
     * @param strId 提示文字的资源id
     */
    public void cancelNotification(int strId) {
        try {
            // Shows the result text under id 1003, keeps it for 600 ms and then removes it, so the
            // message is visible only briefly. The sleep blocks the calling thread for that time.
            NotificationUtils.getInstance().showCommonNotification(1003, getText(strId));
            Thread.sleep(600);
            NotificationUtils.getInstance().cancleNotification(1003);
        } catch (InterruptedException e) {
            // If the wait is interrupted, the notification is not removed and only the log records
            // it.
            logger.error("cancelNotification-InterruptedException: " + Utils.getStackTrace(e));
        }
    }

    @SuppressLint({ "NewApi", "SimpleDateFormat" })
    private void saveDraftsBox() {
        // Writes a local drafts-folder row for the saved mail, so the drafts box shows it before
        // the next sync. It runs only after the server has accepted the draft.
        try {
            logger.info("保存邮件到草稿箱");
            String dataId = extras.getString("dataId");
            // Without a data id there is no row to key on, so nothing is written.
            if (StringUtils.hasLength(dataId)) {
                DBHelper dbHelper = DBHelper.getInstance();
                mailItemDao = dbHelper.getDao(MailItem.class);
                MailItem mailItem = new MailItem();
                // The row is keyed by the server's data id and placed in the drafts folder.
                mailItem.setDataId(Long.valueOf(dataId));
                mailItem.setFolderId(MailConstant.MailFolder.DRAFTS.getValue());
                boolean isAttach = false;
                // The attachment flag reflects all attachments of the mail, whether uploaded or
                // already on the server.
                if (attachments != null && attachments.size() > 0) {
                    isAttach = true;
                }
                mailItem.setAttach(isAttach);
                String emailJson = extras.getString("email");
                if (StringUtils.hasLength(emailJson)) {
                    Email email = !(gson instanceof Gson) ? gson.fromJson(emailJson, Email.class) : NBSGsonInstrumentation.fromJson(gson, emailJson, Email.class);
                    if (email != null) {
                        mailItem.setSubject(email.getEmailSubject());
                        List<Recipient> toAddresses = email.getToAddresses();
                        if (toAddresses != null && toAddresses.size() > 0) {
                            StringBuilder toName = new StringBuilder();
                            for (Recipient r : toAddresses) {
                                // Each recipient becomes name<mail> followed by a comma. Example:
                                // two recipients give name1<mail1>,name2<mail2>, since the last
                                // comma is removed below.
                                toName.append(r.getName()).append("<").append(r.getMail()).append(">").append(",");
                            }
                            // lastIndexOf finds the comma appended after the last recipient, even
                            // when a name contains commas.
                            if (toName.indexOf(",") != -1) {
                                toName.deleteCharAt(toName.lastIndexOf(","));
                            }
                            mailItem.setReceiverName(toName.toString());
                        } else {
                            // With no recipients, a placeholder text is stored so the list row is
                            // not blank.
                            mailItem.setReceiverName("(收件人未填写)");
                        }
                    }
                }

                String editorContent = extras.getString("editorContent");
                if (StringUtils.hasLength(editorContent)) {
                    // The HTML editor body is reduced to plain text for the list preview.
                    CharSequence content = Html.fromHtml(editorContent);
                    mailItem.setContent(content.toString());
                }
                // The save time is used as the sent time, and the draft is marked read so it shows
                // no unread badge.
                mailItem.setSentDateTime(System.currentTimeMillis());
                mailItem.setRead(true);
                // updateItem writes the assembled row through the mail item DAO.
                mailItemDao.updateItem(mailItem);
            }

        } catch (SQLException e) {
            // A database error is only logged; the draft success message has already been shown.
            logger.error("SQLException" + Utils.getStackTrace(e));
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. On a disconnect it shows the offline-save
     * message unless the current operation is a resend or isRequest is set; a reconnect does
     * nothing.
     */
    private final NetworkStateReceiver.NetworkStateChangeListener networkStateChangeListener = new NetworkStateReceiver.NetworkStateChangeListener() {

        @Override
        public void disconnected() {
            // 断网时，重发之外的操作提示已离线保存
            if (!isRequest
                    && !operation.equals(String.valueOf(MailConstant.MailSendOperation.MAIL_OPERATION_RESEND.getValue()))) {
                cancelNotification(R.string.net_connection_unavailable_save_offline);
            }
        }

        @Override
        public void connected() {
        }
    };
}
