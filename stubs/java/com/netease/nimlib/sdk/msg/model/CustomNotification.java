/*
 * Stand-in for the NetEase IM SDK's custom notification (not served by any registry): a sender, a
 * time and a content string that the app defines (the app's IMManager reads it).
 */
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {

    private final String fromAccount;

    private final long time;

    private final String content;

    public CustomNotification(String fromAccount, long time, String content) {
        this.fromAccount = fromAccount;
        this.time = time;
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
