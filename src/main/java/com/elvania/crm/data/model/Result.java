package com.elvania.crm.data.model;

/**
 * The server's reply envelope: retcode 200 is success, data the payload.
 */
public class Result<T> {

    private int retcode;
    private String msg;
    public T data;
    /** Set by the client from retcode: RequestResult.CODE_SUCCESS, else the retcode. */
    public transient int resultCode;

    public int getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public T getResultObject() {
        return data;
    }
}
