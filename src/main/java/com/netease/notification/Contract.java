package com.netease.notification;

/**
 * Payload of a contract reminder; a flag of "2" means the user may not open the contract.
 */
public class Contract {

    private String msg;
    private String msgInfo;
    private String flag;
    private Long constId;
    private String constName;

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getFlag() {
        return flag;
    }

    public Long getConstId() {
        return constId;
    }

    public String getConstName() {
        return constName;
    }
}
