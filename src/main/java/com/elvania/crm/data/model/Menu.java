package com.elvania.crm.data.model;

/**
 * An entry of a pick menu: its title (a string resource) and icon (a drawable resource).
 */
public class Menu {

    public int titleRes;

    public int iconRes;
}
