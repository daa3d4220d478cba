package com.elvania.crm.mvp.market.callback;

/** Hears a tap on a list's "add more" row. */
public interface OnItemClickListener {
    void onItemClick();
}
