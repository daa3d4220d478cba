/*
 * Holds a customer notification's message, its detail text and the customer's id and name,
 * read-only through getters; unset fields read null.
 */
package com.netease.notification;

/**
 * Payload of a customer (pool) notification.
 */
public class CustomerPool {

    private String msg;
    private String msgInfo;
    private Long custId;
    private String custName;

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public Long getCustId() {
        return custId;
    }

    public String getCustName() {
        return custName;
    }
}
