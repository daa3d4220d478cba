/*
 * Carries an opportunity as a serializable bean whose identity is its id alone.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * An opportunity: its customer, amount, expected finish date and stage.
 */
public class OppoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Long custId;
    private String custName;
    private Double salesAmount;
    private String finishDate;
    private String stageName;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getCustId() {
        return custId;
    }

    public String getCustName() {
        return custName;
    }

    public Double getSalesAmount() {
        return salesAmount;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    @Override
    public boolean equals(Object o) {
        // Two opportunities are equal only when both ids are non-null and equal; one with a null
        // id equals nothing, not even itself, so lookups by equals miss it.
        return o instanceof OppoInfo && id != null && id.equals(((OppoInfo) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
