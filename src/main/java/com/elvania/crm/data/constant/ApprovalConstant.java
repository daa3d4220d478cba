package com.elvania.crm.data.constant;

/**
 * Constants of the approval module.
 */
public class ApprovalConstant {

    /** What happened to an approval document, as notifications and the detail screen name it. */
    public enum OperateStatusEnum {
        APPROVING(0, "待审批"), AGREE(1, "审批通过"), REJECT(2, "审批驳回"), CANCEL(3, "审批撤回");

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
