/*
 * Holds msgphone and a document name for a micro-marketing notification, read-only through
 * getters.
 */
package com.netease.notification;

/**
 * Payload of a micro-marketing notification.
 */
public class MicroMarketing {

    private String msgphone;
    private String docName;

    public String getMsgphone() {
        return msgphone;
    }

    public String getDocName() {
        return docName;
    }
}
