/*
 * Stand-in for the NetEase IM SDK's client entry (not served by any registry): getService hands out one
 * in-memory service per class; reset drops them all with their state.
 */
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no in-memory service " + serviceClass.getName(), e);
            }
            SERVICES.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    public static synchronized void reset() {
        SERVICES.clear();
    }
}
