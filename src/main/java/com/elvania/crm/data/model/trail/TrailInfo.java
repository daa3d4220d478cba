package com.elvania.crm.data.model.trail;

import java.io.Serializable;
import java.util.List;

/**
 * A lead: the company and contact it names, its numbers and its status.
 */
public class TrailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String compName;
    private String name;
    private String status;
    private String statusName;
    private String visitorType;
    private String compTel;
    private String mobile;
    private String tel;
    private List<Object> tags;
    private String tag;
    private List<String> deletePermissions;
    private String distributeStatusVal;
    private String lastFollowPeriodVal;

    public Long getId() {
        return id;
    }

    public String getCompName() {
        return compName;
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

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /** In a marketing activity: AL assigned, AC or AI not assigned, AS hidden. */
    public String getVisitorType() {
        return visitorType;
    }

    public String getCompTel() {
        return compTel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public List<Object> getTags() {
        return tags;
    }

    /** In a marketing activity: "tag.turned" once the lead became a customer. */
    public String getTag() {
        return tag;
    }

    /** What the user may not do to the lead, such as "detailLeads" or "delete". */
    public List<String> getDeletePermissions() {
        return deletePermissions;
    }

    public String getDistributeStatusVal() {
        return distributeStatusVal;
    }

    public String getLastFollowPeriodVal() {
        return lastFollowPeriodVal;
    }
}
