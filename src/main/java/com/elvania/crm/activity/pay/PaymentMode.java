package com.elvania.crm.activity.pay;

/**
 * A way to pay offered on the purchase screen: its logo, its name and whether it is chosen.
 */
public class PaymentMode {

    private final int logoSrc;
    private final String modeName;
    private boolean checked;

    public PaymentMode(int logoSrc, String modeName) {
        this.logoSrc = logoSrc;
        this.modeName = modeName;
    }

    public int getLogoSrc() {
        return logoSrc;
    }

    public String getModeName() {
        return modeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
