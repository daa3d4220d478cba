package com.elvania.crm.data.model.schedule;

import java.util.Map;

/**
 * A command for the calendar: its action ("list", "count", "executed", "delete") and the action's
 * data, sent as JSON.
 */
public class Prarams {

    private final String action;
    private final Map<String, Object> data;

    public Prarams(String action, Map<String, Object> data) {
        this.action = action;
        this.data = data;
    }
}
