package com.elvania.crm.data.model;

/**
 * One row of a popup menu.
 */
public class PopModel {

    private final int type;
    private final String title;
    private final int iconRes;

    public PopModel(int type, String title, int iconRes) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
