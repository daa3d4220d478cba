package com.elvania.crm.listener;

/**
 * Told by the login dialogs (widget/login) that a pre-check step is done.
 */
public interface OnPreCheckListener {

    void onChecked(int step, boolean ok);
}
