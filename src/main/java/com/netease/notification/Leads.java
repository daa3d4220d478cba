/*
 * Holds a lead notification's message, its detail text and the lead's id and name, read-only
 * through getters; unset fields read null.
 */
package com.netease.notification;

/**
 * Payload of a lead notification.
 */
public class Leads {

    private String msg;
    private String msgInfo;
    private Long leadsId;
    private String leadsName;

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public Long getLeadsId() {
        return leadsId;
    }

    public String getLeadsName() {
        return leadsName;
    }
}
