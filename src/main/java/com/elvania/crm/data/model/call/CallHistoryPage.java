package com.elvania.crm.data.model.call;

import java.util.List;

/**
 * One page of call records.
 */
public class CallHistoryPage {

    private List<CallRecord> data;

    public List<CallRecord> getData() {
        return data;
    }
}
