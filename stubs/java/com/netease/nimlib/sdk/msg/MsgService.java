/*
 * Stand-in for the NetEase IM SDK's message service and its cloud (not served by any registry): recent
 * conversations with unread counts kept in memory, and custom notifications handed to the registered
 * observers. receiveMessage, saveSentMessage and receiveCustomNotification stand for what the cloud
 * would deliver.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgService {

    private final List<Contact> contacts = new ArrayList<>();

    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();

    /** The recent conversations, newest first. */
    public synchronized List<RecentContact> queryRecentContacts() {
        // The SDK's queryRecentContacts returns an InvocationFuture answered through a callback,
        // while this stub returns the list at once. It sorts by insertion: each contact goes after
        // every row whose time is at least its own. Rows with equal times therefore keep the order
        // they were added in; times 5, 9, 5 come out as 9, then the first 5, then the second.
        List<RecentContact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            int i = 0;
            while (i < result.size() && result.get(i).getTime() >= contact.time) {
                i++;
            }
            result.add(i, contact);
        }
        return result;
    }

    public synchronized void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            contacts.remove(find(recent.getContactId(), recent.getSessionType()));
        }
    }

    public synchronized void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Contact contact = find(account, sessionType);
        if (contact != null) {
            contact.unread = 0;
        }
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact contact : contacts) {
            total += contact.unread;
        }
        return total;
    }

    /** An incoming message: the conversation moves to this message and its unread count grows by one. */
    public synchronized RecentContact receiveMessage(String contactId, SessionTypeEnum sessionType, String content, long time) {
        Contact contact = update(contactId, sessionType, content, time, MsgStatusEnum.success);
        contact.unread++;
        return contact;
    }

    /** A message of one's own, in the given state; the unread count stays. */
    public synchronized RecentContact saveSentMessage(String contactId, SessionTypeEnum sessionType, String content, long time,
            MsgStatusEnum status) {
        return update(contactId, sessionType, content, time, status);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        if (register) {
            if (!notificationObservers.contains(observer)) {
                notificationObservers.add(observer);
            }
        } else {
            notificationObservers.remove(observer);
        }
    }

    /** Hands a custom notification to every registered observer, in the order they registered. */
    public void receiveCustomNotification(CustomNotification notification) {
        for (Observer<CustomNotification> observer : notificationObservers) {
            observer.onEvent(notification);
        }
    }

    private Contact find(String contactId, SessionTypeEnum sessionType) {
        for (Contact contact : contacts) {
            if (contact.contactId.equals(contactId) && contact.sessionType == sessionType) {
                return contact;
            }
        }
        return null;
    }

    private Contact update(String contactId, SessionTypeEnum sessionType, String content, long time, MsgStatusEnum status) {
        Contact contact = find(contactId, sessionType);
        if (contact == null) {
            contact = new Contact(contactId, sessionType);
            contacts.add(contact);
        }
        contact.content = content;
        contact.time = time;
        contact.status = status;
        return contact;
    }

    private static final class Contact implements RecentContact {

        private final String contactId;

        private final SessionTypeEnum sessionType;

        private final Map<String, Object> extension = new HashMap<>();

        private String content;

        private long time;

        private int unread;

        private MsgStatusEnum status;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return status;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }
    }
}
