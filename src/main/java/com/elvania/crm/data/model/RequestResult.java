package com.elvania.crm.data.model;

/**
 * The outcome of a plain HTTP request: whether it succeeded and the body it got.
 */
public class RequestResult<T> {

    private final boolean success;
    private final T result;

    public RequestResult(boolean success, T result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
