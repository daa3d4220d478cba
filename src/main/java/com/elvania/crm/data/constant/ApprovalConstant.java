package com.elvania.crm.data.constant;

/**
 * Approval constants.
 */
public class ApprovalConstant {

    /**
     * The actions on an approval document, as the server names them in a document's
     * operateStatus (the buttons the user may press) and in its workflow alerts.
     */
    public enum OperateStatusEnum {
        PASS(1, "审批通过"),
        TURN(2, "审批转交"),
        BACKSPACE(3, "审批退回"),
        REJECT(4, "审批驳回"),
        MODIFY(5, "重新提交"),
        HANDLING(6, "开始办理"),
        HANDLED(7, "办理完成"),
        CONFIRM(8, "确认");

        private final int value;
        private final String description;

        OperateStatusEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }
}
