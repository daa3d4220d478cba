package com.elvania.crm.data.model.mail;

import java.util.List;

/**
 * The mail drawer's data: unread counts by folder, the other boxes, the tags and the custom folders.
 */
public class MailUnreadAndFoldersInfo {

    private List<MailUnreadCount> mailUnreadCountList;
    private List<MailBox> boxList;
    private List<MailBox> tagsList;
    private List<MailBox> customFoldersList;

    public List<MailUnreadCount> getMailUnreadCountList() {
        return mailUnreadCountList;
    }

    public List<MailBox> getBoxList() {
        return boxList;
    }

    public List<MailBox> getTagsList() {
        return tagsList;
    }

    public List<MailBox> getCustomFoldersList() {
        return customFoldersList;
    }
}
