/*
 * One call record from the server; every field except the row number is filled when the reply is
 * read, and itemNumber is set afterwards through its setter.
 */
package com.elvania.crm.data.model.call;

/**
 * One call: who called whom, when and for how long. itemNumber is the number a row shows.
 */
public class CallRecord {

    /**
     * Kept with the record but has no getter here.
     */
    private Long id;
    private String callerNbr;
    private String calleeNbr;
    private String displayName;
    private String startTime;
    /**
     * A primitive, so a record without a duration reads as 0.
     */
    private int duration;
    private boolean callOut;
    private String itemNumber;

    public String getCallerNbr() {
        return callerNbr;
    }

    public String getCalleeNbr() {
        return calleeNbr;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }
}
