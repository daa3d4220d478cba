/*
 * Null and empty collections both count as empty; anything else does not.
 */
package com.elvania.crm.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
