package com.elvania.crm.data.model.call.telephony;

/**
 * Whether call records of this device are synchronised to the server.
 */
public class SyncDataSwitch {

    private boolean open;

    public boolean isOpen() {
        return open;
    }
}
