package com.elvania.crm.data.model;

/**
 * A colleague one follows or who follows one: who, and whether one follows them.
 */
public class FocusFans {

    private Long userId;
    private String realName;
    private boolean selfAttention;

    public Long getUserId() {
        return userId;
    }

    public String getRealName() {
        return realName;
    }

    public boolean isSelfAttention() {
        return selfAttention;
    }
}
