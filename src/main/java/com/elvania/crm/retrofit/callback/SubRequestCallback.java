package com.elvania.crm.retrofit.callback;

import retrofit.RetrofitError;

/**
 * What a request reports, on the main thread: the reply's data, the server's error code and
 * message, or a failure to reach the server.
 */
public interface SubRequestCallback<T> {

    void success(T result);

    void responseError(int resultCode, String errorMessage);

    void serverFailure(RetrofitError error);
}
