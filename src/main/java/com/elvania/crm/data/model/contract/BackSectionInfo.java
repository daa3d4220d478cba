package com.elvania.crm.data.model.contract;

import java.io.Serializable;

/**
 * One payment period of a contract with its planned, actual and invoiced totals.
 */
public class BackSectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The contract's owner, whose payments the privilege check is about. */
    private Long ownerId;
    private int stages;
    private double planMoney;
    private double actualMoney;
    private double invoicingMoney;

    public Long getOwnerId() {
        return ownerId;
    }

    public int getStages() {
        return stages;
    }

    public double getPlanMoney() {
        return planMoney;
    }

    public double getActualMoney() {
        return actualMoney;
    }

    public double getInvoicingMoney() {
        return invoicingMoney;
    }
}
