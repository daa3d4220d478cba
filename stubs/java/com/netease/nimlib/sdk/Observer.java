/*
 * Stand-in for the NetEase IM SDK's event observer (not served by any registry).
 */
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T event);
}
