package com.netease.notification;

/**
 * Payload of a work-dynamic notification (@ me, like, reply, comment, new): who and the dynamic's title.
 */
public class Alter {

    private String fromName;
    private String title;

    public String getFromName() {
        return fromName;
    }

    public String getTitle() {
        return title;
    }
}
