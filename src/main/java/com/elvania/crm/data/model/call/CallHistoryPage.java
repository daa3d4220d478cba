package com.elvania.crm.data.model.call;

import com.elvania.crm.data.model.PageList;

/**
 * One page of call records.
 */
public class CallHistoryPage extends PageList<CallRecord> {
}
