package com.elvania.crm.retrofit;

/**
 * A request in flight or done. cancle() drops its callback; a synchronous request's outcome is
 * its code (CODE_SUCCESS, the server's retcode, or CODE_FAILURE when the server was not reached)
 * and result.
 */
public class RequestResult<T> {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = -1;

    private volatile boolean cancelled;
    private int code;
    private String message;
    private T result;

    public void cancle() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void finish(int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
