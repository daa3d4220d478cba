package com.elvania.crm.retrofit;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.util.HttpCommonUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;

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
    private String url;
    private boolean isReload = true;

    public RequestResult() {
    }

    /** A GET of the given URL, sent by getResult(Type). */
    public RequestResult(String url) {
        this.url = url;
    }

    /** Whether to fetch anew; nothing is cached, so without it getResult gives null. */
    public void setIsReload(boolean isReload) {
        this.isReload = isReload;
    }

    /**
     * Sends the GET on the calling thread and parses the envelope as the given Result type; its
     * resultCode is CODE_SUCCESS or the server's retcode. Null when the server was not reached.
     */
    public Result<T> getResult(Type type) {
        if (!isReload) {
            return null;
        }
        com.elvania.crm.data.model.RequestResult<String> body = new HttpCommonUtils().doHttpGet(url);
        if (!body.isSuccess()) {
            return null;
        }
        Result<T> result = new Gson().fromJson(body.getResult(), type);
        result.resultCode = result.getRetcode() == 200 ? CODE_SUCCESS : result.getRetcode();
        return result;
    }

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
