package com.elvania.crm.activity.call;

import android.os.AsyncTask;

import java.lang.reflect.Type;

/**
 * The task that loads a page of the fragment's recent call contacts; the reply is read as
 * resultType().
 */
abstract class CallContactLoadTask extends AsyncTask<Void, Void, Integer> {
    final CallContactFragment fragment;

    CallContactLoadTask(CallContactFragment fragment) {
        this.fragment = fragment;
    }

    Type resultType() {
        return new CallContactLoadToken(this).getType();
    }
}
