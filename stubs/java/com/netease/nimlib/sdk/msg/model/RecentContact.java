/*
 * Stand-in for the NetEase IM SDK's recent conversation (not served by any registry): one row per
 * contact and session type, with its last message, time and unread count. The app may implement it
 * for rows of its own.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public interface RecentContact {

    String getContactId();

    SessionTypeEnum getSessionType();

    /** Text of the last message. */
    String getContent();

    /** Time of the last message, epoch ms. */
    long getTime();

    int getUnreadCount();

    MsgStatusEnum getMsgStatus();

    Map<String, Object> getExtension();
}
