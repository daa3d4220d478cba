package com.elvania.crm.service;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailUnreadAndFoldersInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The mail operations on the server, sent on the calling thread (never the main one). An
 * operation's EmailMsg has retcode 0 when the server did it, else the server's code; it is null
 * when the server could not be reached.
 */
public class MessageService {

    private static MessageService instance;

    public static synchronized MessageService getInstance() {
        if (instance == null) {
            instance = new MessageService();
        }
        return instance;
    }

    /** Marks the mails ("11,12") read or unread. */
    public EmailMsg markedRead(String dataIds, boolean isRead) {
        Map<String, String> params = ids(dataIds);
        params.put("isRead", String.valueOf(isRead));
        return send(R.string.act_mail_mark_read, params);
    }

    public EmailMsg moveToEmailFolder(String dataIds, Long folderId) {
        Map<String, String> params = ids(dataIds);
        params.put("folderId", String.valueOf(folderId));
        return send(R.string.act_mail_move_to_folder, params);
    }

    /** Moves the mails to the deleted box, or removes them for good ("11_1,12_3": id_folder). */
    public EmailMsg deleteEmails(String dataIds, boolean isCompletelyDelete) {
        Map<String, String> params = ids(dataIds);
        params.put("isCompletelyDelete", String.valueOf(isCompletelyDelete));
        return send(R.string.act_mail_delete_emails, params);
    }

    /** Sets ("1") or clears ("0") the red flag. */
    public EmailMsg updateItemFlag(String dataIds, String flag) {
        Map<String, String> params = ids(dataIds);
        params.put("flag", flag);
        return send(R.string.act_mail_update_flag, params);
    }

    /**
     * The owner's unread counts of the system folders given and of the boxes and tags, with the
     * boxes, tags and custom folders themselves; null when the server refused or was not reached.
     */
    public MailUnreadAndFoldersInfo getAllMailUnreadAndFolders(Long empId, long folderId, boolean isContactMail,
                                                               String contactAction, String customerAction,
                                                               String module, String itemId, boolean isTags,
                                                               long[] sysFolders) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CONSTANT_OWNERID", String.valueOf(empId));
        StringBuilder folders = new StringBuilder();
        for (long id : sysFolders) {
            folders.append(folders.length() > 0 ? "," : "").append(id);
        }
        params.put("folderIds", folders.toString());
        RequestResult<MailUnreadAndFoldersInfo> result = HttpRequestProxy.getInstance().requestSync(
                MailUnreadAndFoldersInfo.class, R.string.act_mail_unread_and_folders, params, false);
        return result.getResult();
    }

    private static Map<String, String> ids(String dataIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dataIds", dataIds);
        return params;
    }

    private static EmailMsg send(int actionResId, Map<String, String> params) {
        RequestResult<Result<Object>> result = HttpRequestProxy.getInstance().requestSync(Result.class, actionResId,
                params, false);
        if (result.getCode() == RequestResult.CODE_SUCCESS) {
            return new EmailMsg(0, result.getMessage());
        }
        return result.getCode() == RequestResult.CODE_FAILURE ? null : new EmailMsg(result.getCode(), result.getMessage());
    }
}
