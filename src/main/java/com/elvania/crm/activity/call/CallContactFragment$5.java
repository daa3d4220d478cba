package com.elvania.crm.activity.call;

import android.os.AsyncTask;

import java.lang.reflect.Type;

/**
 * The task that loads a page of the fragment's recent call contacts; the reply is read as
 * resultType().
 */
abstract class CallContactFragment$5 extends AsyncTask<Void, Void, Integer> {
    final CallContactFragment fragment;

    CallContactFragment$5(CallContactFragment fragment) {
        this.fragment = fragment;
    }

    Type resultType() {
        return new CallContactFragment$5$1(this).getType();
    }
}
