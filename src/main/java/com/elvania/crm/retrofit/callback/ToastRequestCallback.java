package com.elvania.crm.retrofit.callback;

import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import retrofit.RetrofitError;

/**
 * A request callback that tells the user of a refusal (the server's message) or of a failure.
 */
public abstract class ToastRequestCallback<T> implements SubRequestCallback<T> {

    private final int failure;

    public ToastRequestCallback() {
        this(R.string.request_error);
    }

    /** Shows the given text on a failure. */
    public ToastRequestCallback(int failure) {
        this.failure = failure;
    }

    @Override
    public void responseError(int code, String msg) {
        Utils.showToast(msg);
    }

    @Override
    public void serverFailure(RetrofitError error) {
        Utils.showToast(failure);
    }
}
