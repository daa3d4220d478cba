package com.elvania.crm.mvp.market.callback;

/** Hears that a request's data arrived. */
public interface onLoadCompleteListener<T> {
    void loadComplete(T data);
}
