package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * One entry of a server list: a lead status, an opportunity stage or a lost reason.
 */
public class OppoStageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String status;
    private String statusName;
    private String itemLabel;
    private String loseReason;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }
}
