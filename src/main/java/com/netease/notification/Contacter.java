/*
 * Holds a contact notification's message, its detail text and the contact's id and name, read-only
 * through getters; unset fields read null.
 */
package com.netease.notification;

/**
 * Payload of a contact notification.
 */
public class Contacter {

    private String msg;
    private String msgInfo;
    private Long contId;
    private String contactName;

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public Long getContId() {
        return contId;
    }

    public String getContactName() {
        return contactName;
    }
}
