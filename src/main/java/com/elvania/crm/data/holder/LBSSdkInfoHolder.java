package com.elvania.crm.data.holder;

/**
 * A way of locating the phone that the user may choose: its label and the location provider.
 */
public class LBSSdkInfoHolder {

    private final int nameRes;
    private final String provider;

    public LBSSdkInfoHolder(int nameRes, String provider) {
        this.nameRes = nameRes;
        this.provider = provider;
    }

    public int getNameRes() {
        return nameRes;
    }

    public String getProvider() {
        return provider;
    }
}
