package com.elvania.crm.data.model.contract;

import java.io.Serializable;

/**
 * One entry of a contract's payment period: a planned payment, an actual payment or an invoice,
 * told apart by its payment type.
 */
public class PaymentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int PLAN = 1;
    public static final int ACTUAL = 2;
    public static final int INVOICING = 3;

    private Long id;
    private Long contractId;
    private int stages;
    private int paymentType;
    private double amount;
    /** Plan and invoice: 0 not yet paid, 1 paid. */
    private int status;
    /** Actual payment: 0 not invoiced, 1 invoiced. */
    private int invoicefalge;
    private String plandate;
    private String actualdate;
    private String invoicedate;
    private String content;
    private String invoiceno;
    /** The invoice type, a value of the invoice-type combobox. */
    private Integer type;
    private String fdescribe;

    public Long getId() {
        return id;
    }

    public Long getContractId() {
        return contractId;
    }

    public int getStages() {
        return stages;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public int getInvoicefalge() {
        return invoicefalge;
    }

    public String getPlandate() {
        return plandate;
    }

    public String getActualdate() {
        return actualdate;
    }

    public String getInvoicedate() {
        return invoicedate;
    }

    public String getContent() {
        return content;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public Integer getType() {
        return type;
    }

    public String getFdescribe() {
        return fdescribe;
    }
}
