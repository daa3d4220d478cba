/*
 * Holds the profile fields read from the saved JSON; only the mobile number can be changed in
 * place, while every other field is set when the JSON is read.
 */
package com.elvania.crm.data.model;

/**
 * The logged-in user's profile; kept as JSON under SERVICE_USER_DETAIL.
 */
public class UserDetail {

    /**
     * Boxed, so it stays null when the saved profile carries no id.
     */
    private Long userId;
    private String displayName;
    private String mobile;
    private String homeAddress;
    private String workTel;
    /**
     * A primitive, so a profile that sets no gender reads as 0.
     */
    private int gender;
    private String remark;

    public Long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getWorkTel() {
        return workTel;
    }

    public int getGender() {
        return gender;
    }

    public String getRemark() {
        return remark;
    }
}
