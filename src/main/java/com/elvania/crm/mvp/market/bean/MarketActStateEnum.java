package com.elvania.crm.mvp.market.bean;

/**
 * The states of a marketing activity and of its attendees, by the label the server gives as a
 * record's stateCode.
 */
public enum MarketActStateEnum {
    NOT_SUMMIT_APPROVAL("未提交审批"),
    APPROVAL_SUMMITING("审批中"),
    APPROVAL_NOT_PASS("审批未通过"),
    PLANNED("计划中"),
    ONGOING("进行中"),
    TERMINATION("已终止"),
    END("已结束"),
    MODIFY_APPROVAL("修改审批中"),
    NOT_SIGN_UP("未报名"),
    SIGN_UP_NOT_PAY("已报名未付费"),
    PAY_NOT_SIGN_IN("已付费未签到"),
    SIGN_IN("已签到");

    private final String value;

    MarketActStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
