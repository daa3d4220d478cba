package com.elvania.crm.listener.Count;

import android.os.Bundle;

/**
 * Hears a statistics filter page: cancel, or its confirmed choice (code 1001 users, 1002 business
 * types, 1003 time) under "data_list".
 */
public interface ChangeFilterFragmentLister {
    void cancel();

    void sure(int code, Bundle bundle);
}
