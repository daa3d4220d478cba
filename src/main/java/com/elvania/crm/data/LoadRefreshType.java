package com.elvania.crm.data;

/**
 * Whether a list load starts again from the first page or fetches the next one.
 */
public enum LoadRefreshType {
    REFRESH, LOAD_MORE
}
