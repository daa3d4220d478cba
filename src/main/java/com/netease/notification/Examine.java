package com.netease.notification;

import com.elvania.crm.data.constant.ApprovalConstant;

/**
 * Payload of an approval notification: the message, the approval step's status and the document.
 */
public class Examine {

    private String msg;
    private Integer operateState;
    private long documentId;
    private Long orderId;
    private String documentCode;
    private String orderNo;

    public String getMsg() {
        return msg;
    }

    /** The status the notification tells of, or null when it names none that is known. */
    public ApprovalConstant.OperateStatusEnum getOperateStateEnum() {
        if (operateState != null) {
            for (ApprovalConstant.OperateStatusEnum status : ApprovalConstant.OperateStatusEnum.values()) {
                if (status.getValue() == operateState) {
                    return status;
                }
            }
        }
        return null;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
