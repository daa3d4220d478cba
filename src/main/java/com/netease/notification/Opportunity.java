/*
 * Holds an opportunity notification's message, its detail text and the opportunity's id and name,
 * read-only through getters; unset fields read null.
 */
package com.netease.notification;

/**
 * Payload of an opportunity notification.
 */
public class Opportunity {

    private String msg;
    private String msgInfo;
    private Long oppoId;
    private String oppoName;

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public Long getOppoId() {
        return oppoId;
    }

    public String getOppoName() {
        return oppoName;
    }
}
