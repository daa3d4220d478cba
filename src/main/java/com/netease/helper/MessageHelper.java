package com.netease.helper;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.notification.MessageViewer;

/**
 * What the recent conversations show of a conversation's last message.
 */
public class MessageHelper {

    /** The last message's text; for a System row the title of its newest notification. Null when there is none. */
    public static MessageViewer filtCrmMessage(RecentContact contact) {
        String content = contact.getContent();
        return content == null ? null : new MessageViewer(content);
    }
}
