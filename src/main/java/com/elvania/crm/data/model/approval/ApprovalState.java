/*
 * Groups a process name with FlowNode references: an apply node, an exector node and a list of
 * further items. Each is a plain field, read and written through accessors without checks; the
 * caller's ArrayList is stored as is, so changes made through getItems show up in this object.
 */
package com.elvania.crm.data.model.approval;

import java.util.ArrayList;

public class ApprovalState {

    private String processName;

    private FlowNode applyNode;
    private FlowNode exectorNode;
    private ArrayList<FlowNode> items;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public FlowNode getApplyNode() {
        return applyNode;
    }

    public void setApplyNode(FlowNode applyNode) {
        this.applyNode = applyNode;
    }

    public FlowNode getExectorNode() {
        return exectorNode;
    }

    public void setExectorNode(FlowNode exectorNode) {
        this.exectorNode = exectorNode;
    }

    public ArrayList<FlowNode> getItems() {
        return items;
    }

    public void setItems(ArrayList<FlowNode> items) {
        this.items = items;
    }

}
