package com.elvania.crm.data.model.approval;

import java.io.Serializable;

/**
 * One step of an approval flow: who acts, and what was done and when (empty while pending).
 */
public class FlowNode implements Serializable {

    private String nodeName;
    private String userName;
    private String operate;
    private String time;

    public String getNodeName() {
        return nodeName;
    }

    public String getUserName() {
        return userName;
    }

    public String getOperate() {
        return operate;
    }

    public String getTime() {
        return time;
    }
}
