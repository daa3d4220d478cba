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

    /** A title-menu row; the id is the row's type as a number. */
    public PopModel(String id, String title) {
        this(Integer.parseInt(id), title, 0);
    }

    public String getTitleRes() {
        return title;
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
