package com.elvania.crm.data.model.Count;

/**
 * The number of valid activities of one business type.
 */
public class ActiveRecordCount {

    private int type;
    private long count;

    public int getType() {
        return type;
    }

    public long getCount() {
        return count;
    }
}
