package com.elvania.crm.data.model.Count;

import java.io.Serializable;

/**
 * A business type the statistics can be filtered by; type -1 stands for all of them.
 */
public class ProfessionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int type;
    private final String text;
    private final String key;

    public ProfessionInfo(int type, String text, String key) {
        this.type = type;
        this.text = text;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
