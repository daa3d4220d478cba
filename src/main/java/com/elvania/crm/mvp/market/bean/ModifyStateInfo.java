package com.elvania.crm.mvp.market.bean;

/**
 * The server's reply to a state change of a marketing activity: the state it now has.
 */
public class ModifyStateInfo {

    private long id;
    private Long state;
    private String stateCode;

    public String getStateCode() {
        return stateCode;
    }
}
