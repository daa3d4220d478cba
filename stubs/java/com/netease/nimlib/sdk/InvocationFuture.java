/*
 * Stand-in for the NetEase IM SDK's pending call (not served by any registry): the in-memory services
 * finish their work at once, so setCallback runs the callback with the outcome straight away.
 */
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {

    private final T result;

    private final int failureCode;

    private InvocationFuture(T result, int failureCode) {
        this.result = result;
        this.failureCode = failureCode;
    }

    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(result, 0);
    }

    public static <T> InvocationFuture<T> failure(int code) {
        return new InvocationFuture<>(null, code);
    }

    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (failureCode == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(failureCode);
        }
    }
}
