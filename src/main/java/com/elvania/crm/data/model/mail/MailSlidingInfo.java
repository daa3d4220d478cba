package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.constant.MailConstant.MailFolder;

import java.util.List;

/**
 * A group of the mail drawer. Its type code (1000 inbox ... 1006 spam, 1007 other files, 1008
 * tags) gives the folder it opens; the last two open none and hold child boxes instead.
 */
public class MailSlidingInfo {

    private static final MailFolder[] FOLDERS = {MailFolder.INBOX, MailFolder.REDFLAG, MailFolder.DRAFTS,
            MailFolder.OUTBOX, MailFolder.SENTBOX, MailFolder.DELBOX, MailFolder.SPAMBOX};

    private final int iconRes;
    private final String name;
    private final boolean hasChildren;
    private final int type;
    private List<MailBox> childList;
    private int unReadCount;

    public MailSlidingInfo(int iconRes, String name, boolean hasChildren, int type) {
        this.iconRes = iconRes;
        this.name = name;
        this.hasChildren = hasChildren;
        this.type = type;
    }

    /** The folder id of the group, or null for the groups of child boxes. */
    public Long getId() {
        int index = type - 1000;
        return index >= 0 && index < FOLDERS.length ? FOLDERS[index].getValue() : null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public List<MailBox> getChildList() {
        return childList;
    }

    public void setChildList(List<MailBox> childList) {
        this.childList = childList;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
